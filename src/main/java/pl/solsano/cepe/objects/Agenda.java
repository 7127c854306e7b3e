/*
 * Maps the whole agenda JSON onto one object through Jackson. Each listed key fills its field, and
 * any other key goes through the any-setter into additionalProperties instead of failing the
 * parse. The class offers getters only, so Jackson fills the annotated private fields directly.
 * When the object is written out, null fields are left out.
 */
package pl.solsano.cepe.objects;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Root of the agenda JSON. Only a parsing container: its parts are stored one by one.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "header",
        "lecturer",
        "room",
        "section",
        "lecture"
})
public class Agenda {

    @JsonProperty("header")
    private Header header;
    // Stays null, not empty, when the JSON has no such key, so callers must check each list before
    // iterating it.
    @JsonProperty("lecturer")
    private List<Lecturer> lecturer = null;
    @JsonProperty("room")
    private List<Room> room = null;
    @JsonProperty("section")
    private List<Section> section = null;
    @JsonProperty("lecture")
    private Lecture lecture;
    // Kept outside normal property handling. With the any-getter, it makes unknown keys appear
    // again if the object is serialized back.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("header")
    public Header getHeader() {
        return header;
    }

    @JsonProperty("lecturer")
    public List<Lecturer> getLecturer() {
        return lecturer;
    }

    @JsonProperty("room")
    public List<Room> getRoom() {
        return room;
    }

    @JsonProperty("section")
    public List<Section> getSection() {
        return section;
    }

    @JsonProperty("lecture")
    public Lecture getLecture() {
        return lecture;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
