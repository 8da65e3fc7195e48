/*
 * Plain mutable holder for one room ad, with two nested immutable holders for a room and for the
 * dealer who posted it. Every field starts as null, zero or false and changes only through its
 * setter, except file, which is a public field. The ad refers to its dealer only through the
 * Dealer object given to setDealer. Nothing here reads status; it is stored and returned as given.
 */
package ir.eltevan.app.chidane.Models;

import java.io.File;

/**
 * An ad in a trading room: something to sell or a wish to buy, posted by a dealer (a member of
 * the room). Status is 0 waiting, 1 confirmed, 2 rejected.
 */
public class RoomAds {

    /**
     * Public and without accessors, unlike the other fields; nothing in this class reads or writes
     * it.
     */
    public File file;

    /**
     * Size and quantity are strings, so they are stored as given, with no number parsing or range
     * check.
     */
    private String title, description, picLink, size, quantity, location, date;
    private double price;
    private boolean sell;
    private int status;
    private Dealer dealer;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getPicLink() { return picLink; }
    public void setPicLink(String picLink) { this.picLink = picLink; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public String getQuantity() { return quantity; }
    public void setQuantity(String quantity) { this.quantity = quantity; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public boolean getSell() { return sell; }
    public void setSell(boolean sell) { this.sell = sell; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public Dealer getDealer() { return dealer; }
    public void setDealer(Dealer dealer) { this.dealer = dealer; }

    /**
     * Immutable: title and picture link are set only by the constructor, and RoomAds itself never
     * refers to this type.
     */
    public static class Room {
        private String title, picLink;

        public Room(String title, String picLink) {
            this.title = title;
            this.picLink = picLink;
        }

        public String getTitle() { return title; }
        public String getPicLink() { return picLink; }
    }

    /**
     * Immutable: name, real user name and phone are set only by the constructor, so a different
     * dealer means passing a new Dealer to setDealer.
     */
    public static class Dealer {
        private String name, realUserName, phone;

        public Dealer(String name, String realUserName, String phone) {
            this.name = name;
            this.realUserName = realUserName;
            this.phone = phone;
        }

        public String getName() { return name; }
        public String getRealUserName() { return realUserName; }
        public String getPhone() { return phone; }
    }
}
