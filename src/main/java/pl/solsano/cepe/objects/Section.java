/*
 * Holds one section parsed from JSON, with an id and a name, and stores it as a Sugar ORM record
 * together with a lectureIds string and the stillInDaataBase flag. Unknown JSON keys go to a map
 * that is kept out of the table.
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

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "name"
})
public class Section extends SugarRecord {

    // The JSON id goes to sectionId, separate from the row id that SugarRecord manages.
    @JsonProperty("id")
    private Integer sectionId;
    @JsonProperty("name")
    private String name;
    // A plain string column with no JSON annotation, set only through setLectureIds; this class
    // never derives it.
    private String lectureIds;

    // True for each new instance and stored with the record.
    private boolean stillInDaataBase = true;
    @JsonIgnore
    @Ignore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The sectionId
     */
    @JsonProperty("id")
    public Integer getSectionId() {
        return sectionId;
    }

    /**
     * @param sectionId The id
     */
    @JsonProperty("id")
    public void setSectionId(Integer sectionId) {
        this.sectionId = sectionId;
    }

    /**
     * @return The name
     */
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public boolean isStillInDaataBase() {
        return stillInDaataBase;
    }

    public void setStillInDaataBase(boolean stillInDaataBase) {
        this.stillInDaataBase = stillInDaataBase;
    }

    public String getLectureIds() {
        return lectureIds;
    }

    public void setLectureIds(String lectureIds) {
        this.lectureIds = lectureIds;
    }

}
