package ryc.phone580.cn.Data;

/**
 * One book of the book city list, as parsed by BookManager.
 */
public class BookInfo
{
    private int id;
    private String name;
    private String imgUrl;    // cover image
    private String webUrl;    // page opened in WebViewFragment

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
