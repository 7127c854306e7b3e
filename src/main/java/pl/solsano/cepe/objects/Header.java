/*
 * Holds the conference header read from JSON: name, code, image, hotel name and map, floor count,
 * and start and end dates. It also has a hotel address field with no JSON annotation. As a Sugar
 * ORM record its fields are stored as columns, except the extra-keys map, which is @Ignore.
 * isMapAvailable is the one method with logic and decides whether hotelMap holds a usable value.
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
 * hotel_map_floors is mapped below but is missing from this order list, so Jackson writes it after
 * the listed properties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
		"xmlversion",
		"name",
		"code",
		"conference_img",
		"hotel_name",
		"hotel_map",
		"conference_date_start",
		"conference_date_end"
})
public class Header extends SugarRecord {

	@JsonProperty("xmlversion")
	private String xmlversion;
	@JsonProperty("name")
	private String name;
	@JsonProperty("code")
	private String code;
	@JsonProperty("conference_img")
	private String conferenceImg;
	// Integer rather than int, so a missing key leaves null instead of zero.
	@JsonProperty("hotel_map_floors")
	private Integer hotelMapFloors;
	@JsonProperty("hotel_name")
	private String hotelName;
    // Carries no JSON annotation; only its public getter and setter expose it.
    private String hotelAddress;
	@JsonProperty("hotel_map")
	private String hotelMap;
	@JsonProperty("conference_date_start")
	private String conferenceDateStart;
	@JsonProperty("conference_date_end")
	private String conferenceDateEnd;

	// Defaults to true for each new instance and is stored with the record.
	private boolean stillInDaataBase = true;

	// Unknown JSON keys collected by setAdditionalProperty; @Ignore keeps the map out of the
	// table.
	@JsonIgnore
	@Ignore
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	/**
	 * @return The xmlversion
	 */
	@JsonProperty("xmlversion")
	public String getXmlversion() {
		return xmlversion;
	}

	/**
	 * @param xmlversion
	 *            The xmlversion
	 */
	@JsonProperty("xmlversion")
	public void setXmlversion(String xmlversion) {
		this.xmlversion = xmlversion;
	}

	/**
	 * @return The name
	 */
	@JsonProperty("name")
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The name
	 */
	@JsonProperty("name")
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return The code
	 */
	@JsonProperty("code")
	public String getCode() {
		return code;
	}

	/**
	 * @param code
	 *            The code
	 */
	@JsonProperty("code")
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return The conferenceImg
	 */
	@JsonProperty("conference_img")
	public String getConferenceImg() {
		return conferenceImg;
	}

	/**
	 * @param conferenceImg
	 *            The conference_img
	 */
	@JsonProperty("conference_img")
	public void setConferenceImg(String conferenceImg) {
		this.conferenceImg = conferenceImg;
	}

	/**
	 * @return The hotelMapFloors
	 */
	@JsonProperty("hotel_map_floors")
	public Integer getHotelMapFloors() {
		return hotelMapFloors;
	}

	/**
	 * @param hotelMapFloors
	 *            The hotel_map_floors
	 */
	@JsonProperty("hotel_map_floors")
	public void setHotelMapFloors(Integer hotelMapFloors) {
		this.hotelMapFloors = hotelMapFloors;
	}

	/**
	 * @return The hotelName
	 */
	@JsonProperty("hotel_name")
	public String getHotelName() {
		return hotelName;
	}

	/**
	 * @param hotelName
	 *            The hotel_name
	 */
	@JsonProperty("hotel_name")
	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}

	/**
	 * @return The hotelMap
	 */
	@JsonProperty("hotel_map")
	public String getHotelMap() {
		return hotelMap;
	}

	/**
	 * @param hotelMap
	 *            The hotel_map
	 */
	@JsonProperty("hotel_map")
	public void setHotelMap(String hotelMap) {
		this.hotelMap = hotelMap;
	}

	/**
	 * @return The conferenceDateStart
	 */
	@JsonProperty("conference_date_start")
	public String getConferenceDateStart() {
		return conferenceDateStart;
	}

	/**
	 * @param conferenceDateStart
	 *            The conference_date_start
	 */
	@JsonProperty("conference_date_start")
	public void setConferenceDateStart(String conferenceDateStart) {
		this.conferenceDateStart = conferenceDateStart;
	}

	/**
	 * @return The conferenceDateEnd
	 */
	@JsonProperty("conference_date_end")
	public String getConferenceDateEnd() {
		return conferenceDateEnd;
	}

	/**
	 * @param conferenceDateEnd
	 *            The conference_date_end
	 */
	@JsonProperty("conference_date_end")
	public void setConferenceDateEnd(String conferenceDateEnd) {
		this.conferenceDateEnd = conferenceDateEnd;
	}

	// Returns the live map, not a copy, so a caller's changes show up in later serialisation.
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

	public String getHotelAddress() {
		return hotelAddress;
	}

	public void setHotelAddress(String hotelAddress) {
		this.hotelAddress = hotelAddress;
	}

	// True only when hotelMap is non-null, non-empty and not the literal text null. For example,
	// null, an empty string and "null" all give false, while "map.png" gives true. The comparison
	// is case-sensitive, so "NULL" gives true.
	public boolean isMapAvailable(){

		return this.getHotelMap() != null && !this.getHotelMap().isEmpty() && !this.getHotelMap().equals("null");

	}
}
