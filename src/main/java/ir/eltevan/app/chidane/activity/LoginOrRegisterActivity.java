/*
 * First step of sign-in that asks for a user name or email and sends the user to login,
 * registration or password recovery. Each of the three actions starts its screen and finishes this
 * one, so Back does not return here.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.HelperUi;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.ShowMessage;

import www.photonsec.ir.R;

public class LoginOrRegisterActivity extends AppCompatActivity {



    @Override
    protected void onResume() {
        G.currentActivity = this;
        ActionBar actionBar = getSupportActionBar();
        new SetActionBar(LoginOrRegisterActivity.this, actionBar, null);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_or_register);
        // The Ui object holds no state needed later; its constructor only binds views and attaches
        // listeners.
        new Ui(getWindow().getDecorView());
    }
    public class Ui extends HelperUi {
        public TextView txtGoForgetPassword,txtGoToRegisterInLoginOrRegister;
        public EditText edtUserNameLoginOrRegister;
        public Button btnNextStepInLoginOrRegister;


        public Ui(View view) {
            parseUi(view);

            txtGoForgetPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(G.context, ForgetPasswordActivity.class);
                    startActivity(intent);
                    LoginOrRegisterActivity.this.finish();
                }
            });
            txtGoToRegisterInLoginOrRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(G.context, RegisterActivity.class);
                    startActivity(intent);
                    LoginOrRegisterActivity.this.finish();
                }
            });
            btnNextStepInLoginOrRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (edtUserNameLoginOrRegister.getText().toString().trim().length() > 0){
                        Intent intent = new Intent(G.context, LoginActivity.class);
                        // Read by LoginActivity.onCreate to prefill its user name field.
                        intent.putExtra("Email",edtUserNameLoginOrRegister.getText().toString());
                        startActivity(intent);
                        LoginOrRegisterActivity.this.finish();
                    }else{
                        ShowMessage.show("لطفا ایمیل صحیح وارد کنید");
                    }
                }
            });
        }
    }
}
