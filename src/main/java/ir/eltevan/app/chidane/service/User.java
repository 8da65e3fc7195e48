/*
 * Holds a user's profile, contact and address details as a plain mutable object with public fields
 * and no validation.
 */
package ir.eltevan.app.chidane.service;

public class User{

    public  String Username;
    public  String FirstName;
    public  String LastName;
    public  String Email;
    public  String Phone;
    public  String Mobile;
    public  String PostalCode;
    public  String Description;
    public  String Address;
    public  int CityId;
    public  int ProvinceId;
    /**
     * Coordinates are kept as strings, not numeric types.
     */
    public  String Longitude;
    public  String Latitude;
    public long DepotId;

    /**
     * The no-argument form leaves every field at its default, null strings and zero ids, so fields
     * can be filled one by one.
     */
    public User() {
    }

    /**
     * Copies each argument to the field of the same name, with no checks.
     */
    public User(String username, String firstName, String lastName, String email, String phone, String mobile, String postalCode, String description, String address, int cityId, int provinceId, String longitude, String latitude , long depotId) {
        this.Username = username;
        this.FirstName = firstName;
        this.LastName = lastName;
        this.Email = email;
        this.Phone = phone;
        this.Mobile = mobile;
        this.PostalCode = postalCode;
        this.Description = description;
        this.Address = address;
        this.CityId = cityId;
        this.ProvinceId = provinceId;
        this.Longitude = longitude;
        this.Latitude = latitude;
        this.DepotId = depotId;
    }

}
