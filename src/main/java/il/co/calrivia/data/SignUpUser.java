/*
 * Collects what a new account needs across the sign-up flow: registration type, names, contact
 * details, password, birth date, gender, consent flags, device and access tokens, optional image
 * data and a nested EditUser with address and profile extras. Fields are filled piecemeal through
 * setters, or in bulk by the nine-argument constructor or fillFromFacebook, and the object is
 * Serializable so it can be passed between components in one piece. Several flags are boxed
 * Booleans, so null means no choice has been recorded yet, and unboxing such a null into a boolean
 * throws.
 */
package il.co.calrivia.data;

import il.co.calrivia.fragments.BaseSignUpFragment;
import il.co.calrivia.server_request_data.Facebook;

import java.io.Serializable;

/**
 * Holds the fields and values for a new user sign up data.
 */
public class SignUpUser implements Serializable {
    /**
     * Fixed so that a serialized instance stays readable after recompiling, as long as field
     * changes keep the stream compatible.
     */
    private static final long serialVersionUID = -6427992595491150419L;
    /**
     * The user registration type.
     */
    private BaseSignUpFragment.RegistrationTypeEnum registrationType;

    /**
     * Represent if we should receive push messages.
     */
    private Boolean isRegisterPush;

    /**
     * The user first name
     */
    private String name;

    /**
     * The user last name
     */
    private String lastName;

    /**
     * The user cellphone
     */
    private String cellphone;

    /**
     * The user email.
     */

    private String email;

    /**
     * The user Facebook id.
     */
    private String fbid;

    /**
     * The user password
     */
    private String password;

    /**
     * Boxed so that null can mean not yet answered; the constructor stores its primitive argument,
     * so objects built through it never hold null here.
     */
    private Boolean agreeGetAds;

    /**
     * The user birth date as a time stamp.
     */
    private long birthDateTs;

    /**
     * The user gender.
     */
    private User.GenderTypeEnum gender;

    /**
     * Plain boolean, false until setSlientLogin(true) is called.
     */
    private boolean isSlientLogin;

    /**
     * Did the user agreed to the policies?
     */
    private boolean agreeToterms;
    /**
     * Null until setAgreeGetSystemEmails runs; that setter takes a primitive, so once the value is
     * set it cannot go back to null.
     */
    private Boolean agreeGetSystemEmails;
    private String deviceToken;
    private String uuid;
    private String accessToken;
    /**
     * Created eagerly so getEditUser returns an object for a fresh instance; setEditUser can
     * replace it, including with null.
     */
    private EditUser editUser = new EditUser();

    private String imageData;

    public SignUpUser() {
    }

    /**
     * Fills the core fields from a form; gender, Facebook id, the push and system-email flags,
     * tokens and image data stay at their defaults. Within this class, this constructor is the
     * only code that assigns birthDateTs, so the no-argument constructor leaves it at 0.
     */
    public SignUpUser(BaseSignUpFragment.RegistrationTypeEnum registrationType, String name, String lastName, String cellphone,
                      String email, long birthDateTs, String password, boolean agreeGetAds, boolean agreeToterms) {
        this.registrationType = registrationType;
        this.name = name;
        this.lastName = lastName;
        this.cellphone = cellphone;
        this.email = email;
        this.birthDateTs = birthDateTs;
        this.password = password;
        this.agreeGetAds = agreeGetAds;
        this.agreeToterms = agreeToterms;
    }

    public BaseSignUpFragment.RegistrationTypeEnum getRegistrationType() {
        return registrationType;
    }

    public void setRegistrationType(BaseSignUpFragment.RegistrationTypeEnum registrationType) {
        this.registrationType = registrationType;
    }

    public Boolean isRegisterPush() {
        return isRegisterPush;
    }

    public void setIsRegisterPush(Boolean isRegisterPush) {
        this.isRegisterPush = isRegisterPush;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getBirthDateTs() {
        return birthDateTs;
    }

    public User.GenderTypeEnum getGender() {
        return gender;
    }

    public void setGender(User.GenderTypeEnum gender) {
        this.gender = gender;
    }

    public boolean isAgreeToTerms() {
        return agreeToterms;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public String getFbid() {
        return fbid;
    }

    public void setFbid(String fbid) {
        this.fbid = fbid;
    }

    public void setAgreeGetAds(Boolean agreeGetAds) {
        this.agreeGetAds = agreeGetAds;
    }

    /**
     * Returns the boxed value as stored, so callers assigning it to a boolean must handle null.
     */
    public Boolean isAgreeGetAds() {
        return agreeGetAds;
    }

    public Boolean isAgreeGetSystemEmails() {
        return agreeGetSystemEmails;
    }

    public void setAgreeGetSystemEmails(boolean agreeGetSystemEmails) {
        this.agreeGetSystemEmails = agreeGetSystemEmails;
    }

    public void setAgreeToterms(boolean agreeToterms) {
        this.agreeToterms = agreeToterms;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public EditUser getEditUser() {
        return editUser;
    }

    public void setEditUser(EditUser editUser) {
        this.editUser = editUser;
    }

    /**
     * Overwrites name, last name, Facebook id, gender, email and access token with the Facebook
     * values and sets the type to FACEBOOK; password, cellphone, birth date, consents and EditUser
     * keep whatever they held. A null argument throws a NullPointerException on the first getter
     * call.
     */
    public void fillFromFacebook(Facebook facebook) {
        setName(facebook.getFirstName());
        setLastName(facebook.getLaseName());
        setRegistrationType(BaseSignUpFragment.RegistrationTypeEnum.FACEBOOK);
        setFbid(facebook.getUserId());
        setGender(facebook.getGender());
        setEmail(facebook.getEmail());
        setAccessToken(facebook.getAccessToken());
    }

    public boolean isSlientLogin() {
        return isSlientLogin;
    }

    public void setSlientLogin(boolean isSlientLogin) {
        this.isSlientLogin = isSlientLogin;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    /**
     * Inner, not static: each instance keeps a reference to the SignUpUser that created it, so
     * serializing an EditUser also serializes that enclosing object. All eight fields are Strings,
     * including the identifiers and numbers, and they start null.
     */
    public class EditUser implements Serializable {
        private String phone;
        private String brands;
        private String birthDay;
        private String secondEmail;
        private String streetId;
        private String houseNumber;
        private String cityId;
        private String apartmentNumber;

        public String getSecondEmail() {
            return secondEmail;
        }

        public void setSecondEmail(String secondEmail) {
            this.secondEmail = secondEmail;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getBrands() {

            return brands;
        }

        public void setBrands(String brands) {
            this.brands = brands;
        }

        public String getBirthDay() {
            return birthDay;
        }

        public void setBirthDay(String birthDay) {
            this.birthDay = birthDay;
        }

        public String getStreetId() {
            return streetId;
        }

        public void setStreetId(String streetId) {
            this.streetId = streetId;
        }

        public String getHouseNumber() {
            return houseNumber;
        }

        public void setHouseNumber(String houseNumber) {
            this.houseNumber = houseNumber;
        }

        public String getCityId() {
            return cityId;
        }

        public void setCityId(String cityId) {
            this.cityId = cityId;
        }

        public String getApartmentNumber() {
            return apartmentNumber;
        }

        public void setApartmentNumber(String apartmentNumber) {
            this.apartmentNumber = apartmentNumber;
        }
    }
}
