package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * The view of the stand-in map: a Web Mercator grid centred on the camera (bearing and tilt not
 * drawn), the markers as pins with the open info window, and the my-location and zoom buttons
 * when the map's settings ask for them.
 */
class MapSurfaceView extends FrameLayout {

    private static final float TILE_DP = 256f;

    private final GoogleMap map;
    private final ImageButton myLocationButton;
    private final LinearLayout zoomControls;
    private final Paint grid = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint box = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final Runnable onChange = new Runnable() {
        @Override
        public void run() {
            updateControls();
            invalidate();
        }
    };

    MapSurfaceView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        grid.setColor(Color.rgb(0xD0, 0xCC, 0xC0));
        grid.setStrokeWidth(dp(1));
        pin.setColor(Color.rgb(0xE5, 0x39, 0x35));
        text.setColor(Color.BLACK);
        text.setTextSize(dp(13));
        box.setColor(Color.WHITE);

        myLocationButton = new ImageButton(context);
        myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        myLocationButton.setContentDescription("My location");
        myLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MapSurfaceView.this.map.performMyLocationButtonClick();
            }
        });
        LayoutParams lpLoc = new LayoutParams(dp(48), dp(48), Gravity.TOP | Gravity.RIGHT);
        lpLoc.setMargins(dp(8), dp(8), dp(8), dp(8));
        addView(myLocationButton, lpLoc);

        zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        zoomControls.addView(zoomButton(context, "+", 1), new LinearLayout.LayoutParams(dp(48), dp(48)));
        zoomControls.addView(zoomButton(context, "-", -1), new LinearLayout.LayoutParams(dp(48), dp(48)));
        LayoutParams lpZoom = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        lpZoom.setMargins(dp(8), dp(8), dp(8), dp(8));
        addView(zoomControls, lpZoom);

        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Marker hit = markerAt(e.getX(), e.getY());
                if (hit != null) {
                    MapSurfaceView.this.map.performMarkerClick(hit);
                } else {
                    MapSurfaceView.this.map.performMapClick(fromScreen(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                MapSurfaceView.this.map.performMapLongClick(fromScreen(e.getX(), e.getY()));
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (MapSurfaceView.this.map.getUiSettings().isZoomGesturesEnabled()) {
                    // Zooms in about the camera target and not about the tapped point, as the
                    // Google Maps view does.
                    MapSurfaceView.this.map.animateCamera(CameraUpdateFactory.zoomIn());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!MapSurfaceView.this.map.getUiSettings().isScrollGesturesEnabled()) {
                    return false;
                }
                LatLng target = fromScreen(getWidth() / 2f + dx, getHeight() / 2f + dy);
                MapSurfaceView.this.map.moveCamera(CameraUpdateFactory.newLatLng(target));
                return true;
            }
        });
        updateControls();
    }

    private Button zoomButton(Context context, String label, final int by) {
        Button b = new Button(context);
        b.setText(label);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.animateCamera(CameraUpdateFactory.zoomBy(by));
            }
        });
        return b;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.addOnChangeListener(onChange);
        updateControls();
    }

    @Override
    protected void onDetachedFromWindow() {
        map.removeOnChangeListener(onChange);
        super.onDetachedFromWindow();
    }

    private void updateControls() {
        UiSettings ui = map.getUiSettings();
        myLocationButton.setVisibility(map.isMyLocationEnabled() && ui.isMyLocationButtonEnabled() ? VISIBLE : GONE);
        zoomControls.setVisibility(ui.isZoomControlsEnabled() ? VISIBLE : GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    // ---- projection ----

    private double worldSize() {
        return dp(TILE_DP) * Math.pow(2, map.getCameraPosition().zoom);
    }

    private static double worldX(double lng, double size) {
        return (lng + 180) / 360 * size;
    }

    private static double worldY(double lat, double size) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
    }

    /** The screen point of a position. */
    Point toScreen(LatLng p) {
        double size = worldSize();
        CameraPosition c = map.getCameraPosition();
        double dx = worldX(p.longitude, size) - worldX(c.target.longitude, size);
        if (dx > size / 2) {
            dx -= size;
        } else if (dx < -size / 2) {
            dx += size;
        }
        double dy = worldY(p.latitude, size) - worldY(c.target.latitude, size);
        return new Point((int) Math.round(getWidth() / 2.0 + dx), (int) Math.round(getHeight() / 2.0 + dy));
    }

    /** The position under a screen point. */
    LatLng fromScreen(float x, float y) {
        double size = worldSize();
        CameraPosition c = map.getCameraPosition();
        double wx = worldX(c.target.longitude, size) + (x - getWidth() / 2.0);
        double wy = worldY(c.target.latitude, size) + (y - getHeight() / 2.0);
        double lng = wx / size * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
        return new LatLng(lat, lng);
    }

    private Marker markerAt(float x, float y) {
        Marker best = null;
        double bestD = dp(24);
        for (Marker m : map.getMarkers()) {
            if (!m.isVisible()) {
                continue;
            }
            Point p = toScreen(m.getPosition());
            double d = Math.hypot(p.x - x, (p.y - dp(16)) - y);
            if (d <= bestD) {
                bestD = d;
                best = m;
            }
        }
        return best;
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double size = worldSize();
        CameraPosition c = map.getCameraPosition();
        float tile = dp(TILE_DP);
        double ox = (worldX(c.target.longitude, size) - getWidth() / 2.0) % tile;
        double oy = (worldY(c.target.latitude, size) - getHeight() / 2.0) % tile;
        for (double x = -ox; x < getWidth(); x += tile) {
            if (x >= 0) {
                canvas.drawLine((float) x, 0, (float) x, getHeight(), grid);
            }
        }
        for (double y = -oy; y < getHeight(); y += tile) {
            if (y >= 0) {
                canvas.drawLine(0, (float) y, getWidth(), (float) y, grid);
            }
        }
        Marker withWindow = null;
        for (Marker m : map.getMarkers()) {
            if (!m.isVisible()) {
                continue;
            }
            Point p = toScreen(m.getPosition());
            drawPin(canvas, m, p);
            if (m.isInfoWindowShown()) {
                withWindow = m;
            }
        }
        if (withWindow != null) {
            drawInfoWindow(canvas, withWindow, toScreen(withWindow.getPosition()));
        }
    }

    private void drawPin(Canvas canvas, Marker m, Point p) {
        int alpha = Math.round(255 * Math.max(0, Math.min(1, m.getAlpha())));
        Drawable icon = null;
        if (m.getIcon() != null && m.getIcon().getResourceId() != 0) {
            try {
                icon = getContext().getDrawable(m.getIcon().getResourceId());
            } catch (RuntimeException ignored) {
                icon = null;
            }
        }
        if (icon != null) {
            int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : dp(32);
            int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : dp(32);
            icon.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
            icon.setAlpha(alpha);
            icon.draw(canvas);
            return;
        }
        if (m.getIcon() != null) {
            pin.setColor(Color.HSVToColor(new float[]{m.getIcon().getHue(), 0.8f, 0.9f}));
        } else {
            pin.setColor(Color.rgb(0xE5, 0x39, 0x35));
        }
        pin.setAlpha(alpha);
        canvas.drawCircle(p.x, p.y - dp(16), dp(8), pin);
        canvas.drawLine(p.x, p.y - dp(8), p.x, p.y, pin);
    }

    private void drawInfoWindow(Canvas canvas, Marker m, Point p) {
        String title = m.getTitle() != null ? m.getTitle() : "";
        String snippet = m.getSnippet() != null ? m.getSnippet() : "";
        if (title.isEmpty() && snippet.isEmpty()) {
            return;
        }
        float lineH = text.getTextSize() * 1.3f;
        float w = Math.max(text.measureText(title), text.measureText(snippet)) + dp(16);
        float h = (title.isEmpty() || snippet.isEmpty() ? 1 : 2) * lineH + dp(12);
        float bottom = p.y - dp(32);
        RectF r = new RectF(p.x - w / 2, bottom - h, p.x + w / 2, bottom);
        canvas.drawRoundRect(r, dp(4), dp(4), box);
        float y = r.top + dp(6) + text.getTextSize();
        if (!title.isEmpty()) {
            canvas.drawText(title, r.left + dp(8), y, text);
            y += lineH;
        }
        if (!snippet.isEmpty()) {
            canvas.drawText(snippet, r.left + dp(8), y, text);
        }
    }

    private int dp(float v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }
}
