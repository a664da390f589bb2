/*
 * One entry of the game list sent to pads, read from JSON through Gson's SerializedName keys and
 * passed between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must keep the same field order, int, three strings, float, string, since the parcel
 * is read back by position. CREATOR is what Android uses to rebuild instances from a parcel.
 */
package cn.elreza.gamepad.server;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MGameSummary implements Parcelable, Serializable {

    private static final long serialVersionUID = 940887748906170645L;

    @SerializedName("gameId")
    public int gameId;
    @SerializedName("gameName")
    public String gameName;
    @SerializedName("enName")
    public String enName;
    @SerializedName("icoUrl")
    public String icoUrl;
    @SerializedName("rate")
    public float rate;
    @SerializedName("language")
    public String language;

    public MGameSummary() {
    }

    public MGameSummary(int mGameId, String mGameName, String mEnName, String mIcoUrl, float mRate, String mlanguage) {
        this.gameId = mGameId;
        this.gameName = mGameName;
        this.enName = mEnName;
        this.icoUrl = mIcoUrl;
        this.rate = mRate;
        this.language = mlanguage;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        // Always yields "{}" whatever the field values.
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MGameSummary) {
            final MGameSummary summary = (MGameSummary) o;
            // Ids are compared only when both are positive; otherwise it falls back to identity,
            // so two summaries with id 0 are equal only if they are the same object.
            if (gameId > 0 && summary.gameId > 0) {
                return gameId == summary.gameId;
            }
        }
        return super.equals(o);
    }

    @Override
    public int describeContents() {
        // Nothing here is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gameId);
        dest.writeString(this.gameName);
        dest.writeString(this.enName);
        dest.writeString(this.icoUrl);
        dest.writeFloat(this.rate);
        dest.writeString(this.language);
    }

    /**
     * Android looks up this static field by name to unparcel the class, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<MGameSummary> CREATOR = new Creator<MGameSummary>() {
        public MGameSummary createFromParcel(Parcel source) {
            return new MGameSummary(source);
        }

        public MGameSummary[] newArray(int size) {
            return new MGameSummary[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote; changing one without the other scrambles the
     * fields.
     */
    private MGameSummary(Parcel in) {
        this.gameId = in.readInt();
        this.gameName = in.readString();
        this.enName = in.readString();
        this.icoUrl = in.readString();
        this.rate = in.readFloat();
        this.language = in.readString();
    }
}
