/*
 * Request body for uploading collected user logs, serialized by Gson. It holds login details,
 * start and end timestamps and the log entries under the key "data". The list starts empty and its
 * getter returns it directly, so callers fill it in place. The login details start as empty
 * strings until setLoginUserDetails replaces them.
 */
package il.co.calrivia.actograph.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WriteUserLogsRequestParams {

    @SerializedName("loginUserDetails")
    @Expose
    private LoginUserDetails loginUserDetails = new LoginUserDetails("","");
    /**
     * Stays 0 until a setter runs.
     */
    @Expose
    private long startCollectDataTs = 0;
    @Expose
    private long endCollectDataTs = 0;

    @SerializedName("data")
    @Expose
    private List<WriteUserLogsNewParams> writeUserLogsNewParams = new ArrayList<>();

    public List<WriteUserLogsNewParams> getWriteUserLogsNewParams() {
        return writeUserLogsNewParams;
    }

    /**
     * Replaces the whole details object rather than changing it, so a reference obtained earlier
     * from getLoginUserDetails keeps the old values.
     */
    public void setLoginUserDetails(String userIdentifier, String password){
        this.loginUserDetails = new LoginUserDetails(userIdentifier,password);
    }

    public LoginUserDetails getLoginUserDetails() {
        return loginUserDetails;
    }

    public long getStartCollectDataTs() {
        return startCollectDataTs;
    }

    public void setStartCollectDataTs(long startCollectDataTs) {
        this.startCollectDataTs = startCollectDataTs;
    }

    public long getEndCollectDataTs() {
        return endCollectDataTs;
    }

    public void setEndCollectDataTs(long endCollectDataTs) {
        this.endCollectDataTs = endCollectDataTs;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing request.
     */
    public class LoginUserDetails {
        private String userIdentifier;
        private String password;

        public LoginUserDetails(String userIdentifier, String password) {
            this.userIdentifier = userIdentifier;
            this.password = password;
        }

        public String getUserIdentifier() {
            return userIdentifier;
        }

        @Override
        public String toString() {
            // Both parts are appended with no separator between them.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("userIdentifier:"+userIdentifier )
                    .append("password:"+password);

            return stringBuilder.toString();
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Parts are joined without separators; the list prints through List.toString, which calls
        // each entry's own toString.
        stringBuilder
                .append("LoginUserDetails:"+ loginUserDetails.toString())
                .append("startCollectDataTs:"+ startCollectDataTs)
                .append("endCollectDataTs:"+ endCollectDataTs)
                .append("data:"+ writeUserLogsNewParams);
        return stringBuilder.toString();
    }
}
