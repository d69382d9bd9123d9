package in.fenravo.social.entities;

import java.util.List;

import in.fenravo.data.network.entity.Label2;

/**
 * What one share carries: the post it comes from, the text and link to send, the image to attach
 * (imageUrl) and the one to save to the gallery (saveImageUrl).
 */
public class ShareInfo {
    private int fenravoID;
    private int fenravoType;
    private int authorId;
    private String title;
    private String content;
    private String url;
    private String imageUrl;
    private String saveImageUrl;
    private List<Label2> labels;
    private boolean age18;

    public int getFenravoID() {
        return fenravoID;
    }

    public void setFenravoID(int fenravoID) {
        this.fenravoID = fenravoID;
    }

    public int getFenravoType() {
        return fenravoType;
    }

    public void setFenravoType(int fenravoType) {
        this.fenravoType = fenravoType;
    }

    public int getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSaveImageUrl() {
        return saveImageUrl;
    }

    public void setSaveImageUrl(String saveImageUrl) {
        this.saveImageUrl = saveImageUrl;
    }

    public List<Label2> getLabels() {
        return labels;
    }

    public void setLabels(List<Label2> labels) {
        this.labels = labels;
    }

    public boolean isAge18() {
        return age18;
    }

    public void setAge18(boolean age18) {
        this.age18 = age18;
    }
}
