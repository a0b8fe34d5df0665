/*
 * Holds the session data of one signed-in user: company, login and store identifiers, names, role,
 * token fields, base currency and salesman code. Every field is read and replaced directly through
 * its getter and setter, with no checks or derived values, so the object carries only what was
 * last set. toString prints all twelve fields in declaration order.
 */
package com.alrelix.enquest.models;

public class Login
{

    /**
     * Int identifiers default to 0 when never set, so a real code of 0 cannot be told apart from
     * an unset one.
     */
    private int CoCode;
    private int Login_Id;
    private String Login_Name;
    private String Login_FullName;
    private String RoleType;
    private int StoreCode;
    /**
     * The three token fields use lower-case names with underscores, while most fields are
     * capitalised. Their accessors keep those names, as in getAccess_token and setAccess_token.
     */
    private String access_token;
    private String token_type;
    /**
     * expires_in is a String, so callers must parse it before using it as a number.
     */
    private String expires_in;
    private int BaseCurrencyCode;
    private String BaseCurrencySymbol;
    /**
     * SalesManCode is a String, while the other codes in this class are ints.
     */
    private String SalesManCode;


    public int getCoCode() {
        return CoCode;
    }

    public void setCoCode(int coCode) {
        CoCode = coCode;
    }

    public String getLogin_Name() {
        return Login_Name;
    }

    public void setLogin_Name(String login_Name) {
        Login_Name = login_Name;
    }

    public String getLogin_FullName() {
        return Login_FullName;
    }

    public void setLogin_FullName(String login_FullName) {
        Login_FullName = login_FullName;
    }

    public String getRoleType() {
        return RoleType;
    }

    public void setRoleType(String roleType) {
        RoleType = roleType;
    }

    public String getAccess_token() {
        return access_token;
    }

    /**
     * The this. prefix is needed because the parameter has the field's exact name.
     */
    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public int getLogin_Id() {
        return Login_Id;
    }

    public void setLogin_Id(int login_Id) {
        Login_Id = login_Id;
    }

    public int getStoreCode() {
        return StoreCode;
    }

    public void setStoreCode(int storeCode) {
        StoreCode = storeCode;
    }

    public int getBaseCurrencyCode() {
        return BaseCurrencyCode;
    }

    public void setBaseCurrencyCode(int baseCurrencyCode) {
        BaseCurrencyCode = baseCurrencyCode;
    }

    public String getBaseCurrencySymbol() {
        return BaseCurrencySymbol;
    }

    public void setBaseCurrencySymbol(String baseCurrencySymbol) {
        BaseCurrencySymbol = baseCurrencySymbol;
    }

    public String getSalesManCode() {
        return SalesManCode;
    }

    public void setSalesManCode(String salesManCode) {
        SalesManCode = salesManCode;
    }

    @Override
    public String toString() {
        return "Login{" +
                "CoCode=" + CoCode +
                ", Login_Id=" + Login_Id +
                ", Login_Name='" + Login_Name + '\'' +
                ", Login_FullName='" + Login_FullName + '\'' +
                ", RoleType='" + RoleType + '\'' +
                ", StoreCode=" + StoreCode +
                ", access_token='" + access_token + '\'' +
                ", token_type='" + token_type + '\'' +
                ", expires_in='" + expires_in + '\'' +
                ", BaseCurrencyCode=" + BaseCurrencyCode +
                ", BaseCurrencySymbol='" + BaseCurrencySymbol + '\'' +
                ", SalesManCode='" + SalesManCode + '\'' +
                '}';
    }
}
