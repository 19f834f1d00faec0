/*
 * Plain holder for a contact's title, first and last name, email and phone.
 */
package app.model2;

public final class Contact {
    public String title;
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
}
