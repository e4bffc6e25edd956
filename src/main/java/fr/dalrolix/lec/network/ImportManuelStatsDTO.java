/*
 * Holds one statistics record about a manual import, which Gson writes with the key given in each
 * @SerializedName. There are only setters, so callers fill the object and serialization alone
 * reads it.
 */
package fr.dalrolix.lec.network;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ImportManuelStatsDTO {

    @SerializedName("uai")
    String uai;
    @SerializedName("uainame")
    String uainame;
    @SerializedName("anonid")
    String anonid;
    /**
     * How this Date is written depends on the Gson instance's adapters; with
     * RetrofitDateSerializer it becomes ISO-8601 text in UTC.
     */
    @SerializedName("timestamp")
    Date timestamp;
    @SerializedName("filename")
    String filename;
    @SerializedName("urlsrc")
    String urlsrc;
    @SerializedName("docid")
    String docid;
    @SerializedName("title")
    String title;
    /**
     * Written as a JSON number, and byte limits the value to -128..127.
     */
    @SerializedName("status")
    byte status;

    public void setUai(String uai) {
        this.uai = uai;
    }

    public void setUainame(String uainame) {
        this.uainame = uainame;
    }

    public void setAnonid(String anonid) {
        this.anonid = anonid;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setUrlsrc(String urlsrc) {
        this.urlsrc = urlsrc;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(byte status) {
        this.status = status;
    }
}
