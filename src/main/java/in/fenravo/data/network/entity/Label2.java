/*
 * Gson model of a label with an id, a name and a weight, with plain getters and setters and no
 * initializer, so an absent name stays null and absent numbers stay 0.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class Label2 {

    @SerializedName("labelId")
    private int labelId;

    @SerializedName("labelName")
    private String labelName;

    @SerializedName("weight")
    private int weight;

    public int getLabelId() {
        return labelId;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // The prefix reads "labels", and weight is not printed.
        return "labels{" +
                "labelId=" + labelId +
                ", labelName=" + labelName +
                '}';
    }
}
