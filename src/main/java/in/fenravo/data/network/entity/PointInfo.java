/*
 * Gson model of an account's points record: a run of days, an integral value, a description, a
 * point string and a sign-in flag, read through a few getters.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class PointInfo {

    @SerializedName("id")
    private int pointId;

    @SerializedName("accountId")
    private int accountId;

    @SerializedName("seriesDays")
    private int seriesDays;

    @SerializedName("integralValue")
    private int integralValue;

    @SerializedName("describe")
    private String describe;

    /**
     * The initializer gives no default, so getPoint returns null when the JSON omits point.
     */
    @SerializedName("point")
    private String point;

    @SerializedName("isSignIn")
    private int isSignIn;

    {
        pointId = 0;
        accountId = 0;
        seriesDays = 0;
        integralValue = 0;
        describe = "";
    }

    public int getSeriesDays() {
        return seriesDays;
    }

    public int getIntegralValue() {
        return integralValue;
    }

    /**
     * Any positive isSignIn counts as signed in; 0, which is the value when the field is absent,
     * and negative values do not.
     */
    public boolean isSignIn() {
        return isSignIn > 0;
    }

    public String getPoint() {
        return point;
    }

    @Override
    public String toString() {
        // Prints integralValue under the label point and the point field under totalPoint, so the
        // printed names differ from the getter names.
        return "Point{" +
                "accountId=" + accountId +
                ", seriesDays=" + seriesDays +
                ", point=" + integralValue +
                ", totalPoint=" + point +
                ", isSignIn=" + isSignIn +
                '}';
    }

}
