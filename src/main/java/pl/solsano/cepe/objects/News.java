package pl.solsano.cepe.objects;

import com.orm.SugarRecord;

/**
 * News item built from the news JSON and stored with Sugar ORM. newsId is the server id, separate
 * from the database row id. wyswietlone is false until the item has been opened.
 */
public class News extends SugarRecord {

    private Integer newsId;
    private String tittle;
    private String image;
    private String description;
    private String dateStart;
    private String dateEnd;
    private boolean wyswietlone = false;
    private boolean stillInDaataBase = true;

    // Sugar ORM builds rows read from the database through this constructor.
    public News() {
    }

    public News(Integer newsId, String tittle, String image, String description, String dateStart, String dateEnd) {
        this.newsId = newsId;
        this.tittle = tittle;
        this.image = image;
        this.description = description;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
    }

    public String getTittle() {
        return tittle;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getDateStart() {
        return dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public boolean isWyswietlone() {
        return wyswietlone;
    }

    public void setWyswietlone(boolean wyswietlone) {
        this.wyswietlone = wyswietlone;
    }

    public void setStillInDaataBase(boolean stillInDaataBase) {
        this.stillInDaataBase = stillInDaataBase;
    }
}
