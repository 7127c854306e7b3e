/*
 * Holds one lecturer both as a Jackson-mapped JSON object and as a Sugar ORM row. The id key is
 * bound to lecturerId through the annotated getter and setter, while the other keys fill private
 * fields directly. Keys without a field go to additionalProperties, which never reaches the table.
 * Anything from that map that must survive a save has to be copied into lectureIdStringList before
 * save is called. Apart from that map, setters exist only for lecturerId, lectureIdStringList and
 * stillInDaataBase.
 */
package pl.solsano.cepe.objects;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.HashMap;
import java.util.Map;

/**
 * Lecturer parsed from JSON and stored with Sugar ORM. JSON id goes to lecturerId, separate from
 * the database row id. lecture_ids is not mapped, so it lands in additionalProperties and is
 * stored joined in lectureIdStringList.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "name",
        "surname",
        "title",
        "description",
        "email",
        "image"
})
public class Lecturer extends SugarRecord {

    // Separate from the row id returned by getId(). Screens pass that row id in the LecturerId
    // extra, while this field keeps the server's id.
    @JsonProperty("id")
    private Integer lecturerId;
    @JsonProperty("name")
    private String name;
    @JsonProperty("surname")
    private String surname;
    @JsonProperty("title")
    private String title;
    @JsonProperty("description")
    private String description;
    @JsonProperty("email")
    private String email;
    @JsonProperty("image")
    private String image;
    // Comma-joined lecture ids, e.g. "4, 7".
    private String lectureIdStringList;
    // Starts true for every new instance. In this class, only setStillInDaataBase changes it after
    // construction.
    private boolean stillInDaataBase = true;

    // @JsonIgnore keeps the map out of named-property mapping, and @Ignore keeps it out of the
    // Sugar table. Its content is lost on save and is empty on rows loaded back from the database.
    @JsonIgnore
    @Ignore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("id")
    public Integer getLecturerId() {
        return lecturerId;
    }

    @JsonProperty("id")
    public void setLecturerId(Integer lecturerId) {
        this.lecturerId = lecturerId;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("surname")
    public String getSurname() {
        return surname;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("image")
    public String getImage() {
        return image;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public String getLectureIdStringList() {
        return lectureIdStringList;
    }

    // An empty string is a valid value here. The details screen must then show the lecturer with
    // no day buttons rather than finish.
    public void setLectureIdStringList(String lectureIdStringList) {
        this.lectureIdStringList = lectureIdStringList;
    }

    public void setStillInDaataBase(boolean stillInDaataBase) {
        this.stillInDaataBase = stillInDaataBase;
    }
}
