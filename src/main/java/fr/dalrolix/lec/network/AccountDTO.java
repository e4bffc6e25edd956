/*
 * Carries a user account between three forms: JSON from the server through Gson's SerializedName
 * mapping, a row of the local user table through toContentValues, and a log string through
 * toString. The column constants name the table's columns. They differ from the JSON names for the
 * anonymous id (anon_id versus anonymousId). The nested structure is flattened into the uai and
 * uai_name columns.
 */
package fr.dalrolix.lec.network;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class AccountDTO {  
    
    /**
     * Colonne de la base de données
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String ID = "id";
    public static final String ANONID = "anon_id";
    public static final String MEF = "mef";
    public static final String UAI = "uai";
    public static final String UAINAME = "uai_name";

    /**
     * Attribut correspondant à ce qui vient du serveur
     */
    @SerializedName("id")
    String id;
    @SerializedName("username")
    String username;
    @SerializedName("password")
    String password;
    @SerializedName("mef")
    String mef;
    @SerializedName("anonymousId")
    String anonymousId;
    
    @SerializedName("structure")
    StructureDTO structure = new StructureDTO();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public StructureDTO getStructure() {
        return structure;
    }

    public void setStructure(StructureDTO structure) {
        this.structure = structure;
    }

    public String getMef() {
        return mef;
    }

    public void setMef(String mef) {
        this.mef = mef;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAnonymousId() {
        return anonymousId;
    }

    public void setAnonymousId(String anonymousId) {
        this.anonymousId = anonymousId;
    }
    
    /**
     * Builds the row that UserManagerDBController.saveAccount inserts. The nested structure
     * supplies the uai and uai_name columns, and null fields are stored as SQL NULL.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ID, getId());
        contentValues.put(USERNAME, getUsername());
        contentValues.put(PASSWORD, getPassword());
        contentValues.put(UAI, getStructure().getUai());
        contentValues.put(MEF, getMef());
        contentValues.put(UAINAME, getStructure().getNomComplet());
        contentValues.put(ANONID, getAnonymousId());
        return contentValues;
    }

    @Override
    public String toString() {
        // The password is masked: a set password prints as ****, and an unset one prints as null,
        // so its value never reaches the log.
        return "AccountDTO{" + "id='" + id + "', username='" + username + "', password='" + (password != null ? "****" : null) + "', mef='" + mef + "', anonymousId='" + anonymousId + "', structure=" + structure + '}';
    }
    
}
