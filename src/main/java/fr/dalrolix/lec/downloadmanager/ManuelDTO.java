/*
 * Holds one manuel as read by Gson, along with its list of ManuelDocumentDTO entries, and maps it
 * to one row of manuel_tasks_manager. toContentValues writes the top-level fields and then the
 * first two documents into the url1_* and url2_* columns. Any documents after the second are not
 * stored. getStatus and getValueDownload turn the per-document statuses and byte counts into one
 * state and one percentage for the whole manuel, and the download listener recomputes these after
 * document events.
 */
package fr.dalrolix.lec.downloadmanager;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.util.ArrayList;

public class ManuelDTO {

	/**
	 * These column names must match the ones in DatabaseManagerDBOpenHelper.onCreate; the
	 * *_NO_DOCUMENT_IN_MANUEL constants map to the url*_no_doc columns.
	 */
	public static final String ID = "id";
	public static final String DIFFUSEUR = "diffuseur";
	public static final String PUBLISHER = "publisher";
	public static final String TITLE = "title";
	public static final String DOC_ID = "doc_id";
	public static final String APP_LINK = "app_link";
	public static final String URL1_PFS = "url1_pfs";
	public static final String URL1_DIFFUSEUR = "url1_diffuseur";
	public static final String URL1_MD5 = "url1_md5";
	public static final String URL1_SIZE = "url1_size";
	public static final String URL1_DOCID = "url1_docid";
	public static final String URL1_TITLE = "url1_title";
	public static final String URL1_PATH = "url1_path";
	public static final String URL1_ID_TASK = "url1_id_task";
	public static final String URL1_NO_DOCUMENT_IN_MANUEL = "url1_no_doc";
	public static final String URL1_TOTAL_BYTES = "url1_total_bytes";
	public static final String URL1_SOFAR_BYTES = "url1_sofar_bytes";
	public static final String URL1_STATUS = "url1_status";
	public static final String URL1_DATE_TELECHARGEMENT = "url1_date_telechargement";
	public static final String URL2_PFS = "url2_pfs";
	public static final String URL2_DIFFUSEUR = "url2_diffuseur";
	public static final String URL2_MD5 = "url2_md5";
	public static final String URL2_SIZE = "url2_size";
	public static final String URL2_DOCID = "url2_docid";
	public static final String URL2_TITLE = "url2_title";
	public static final String URL2_PATH = "url2_path";
	public static final String URL2_ID_TASK = "url2_id_task";
	public static final String URL2_NO_DOCUMENT_IN_MANUEL = "url2_no_doc";
	public static final String URL2_TOTAL_BYTES = "url2_total_bytes";
	public static final String URL2_SOFAR_BYTES = "url2_sofar_bytes";
	public static final String URL2_STATUS = "url2_status";
	public static final String URL2_DATE_TELECHARGEMENT = "url2_date_telechargement";


	@SerializedName("id")
	Integer id;

	@SerializedName("diffuseur")
	String diffuseur;

	@SerializedName("publisher")
	String publisher;

	@SerializedName("title")
	String title;

	/**
	 * The JSON key is "docid", while the table column is "doc_id" (DOC_ID).
	 */
	@SerializedName("docid")
	String docId;

	@SerializedName("appLinkUrl")
	String appLinkUrl;

	/**
	 * The list starts empty, so a DTO built in code already has a list to add documents to.
	 */
	@SerializedName("urls")
	ArrayList<ManuelDocumentDTO> urls = new ArrayList<>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<ManuelDocumentDTO> getUrls() {
		return urls;
	}

	public void setUrls(ArrayList<ManuelDocumentDTO> urls) {
		this.urls = urls;
	}

	public String getDiffuseur() {
		return diffuseur;
	}

	public void setDiffuseur(String diffuseur) {
		this.diffuseur = diffuseur;
	}

	public String getAppLinkUrl() {
		return appLinkUrl;
	}

	public void setAppLinkUrl(String appLinkUrl) {
		this.appLinkUrl = appLinkUrl;
	}

	@Override
	public String toString() {
		return "ManuelDTO{" +
				"id=" + id +
				", diffuseur='" + diffuseur + '\'' +
				", publisher='" + publisher + '\'' +
				", title='" + title + '\'' +
				", docId='" + docId + '\'' +
				", urls=" + urls +
				'}';
	}

	// download statuses: 1 pending, -1 error, -2 paused, -3 completed
	public byte getStatus() {
		// Precedence is error over paused over pending over completed: a valid document whose
		// status is 0 or above is still downloading, so an empty list gives 1 and statuses {-3, 3}
		// give 1. Invalid documents are never downloaded and don't count.
		int result = FileDownloadStatus.pending;
		boolean downloading = false;
		for (ManuelDocumentDTO url : this.urls) {
			// The checks give error precedence over paused over completed, whatever order the
			// documents are in. For statuses {-3, -2}, the first document sets -3 and the second
			// turns it into -2. For {-2, -3}, the -2 is kept, because completed only replaces
			// pending.
			if (url.getStatus() == FileDownloadStatus.completed && result == FileDownloadStatus.pending) {
				result = FileDownloadStatus.completed;
			}
			if (url.getStatus() == FileDownloadStatus.paused && (result == FileDownloadStatus.pending || result == FileDownloadStatus.completed)) {
				result = FileDownloadStatus.paused;
			}
			if (url.getStatus() == FileDownloadStatus.error && (result == FileDownloadStatus.pending || result == FileDownloadStatus.paused || result == FileDownloadStatus.completed)) {
				result = FileDownloadStatus.error;
			}
			if (url.isValid() && url.getStatus() >= 0) {
				downloading = true;
			}
		}
		// Every possible result is between -3 and 1, so the cast to byte is lossless. A document
		// with status 3 but no path does not set downloading, so {-3, 3} with that second document
		// invalid gives -3.
		return (byte) (result == FileDownloadStatus.completed && downloading ? FileDownloadStatus.pending : result);
	}

	public int getValueDownload() {
		// The sums are longs, so progression * 100 cannot overflow int. For example, 500 of 1000
		// bytes plus 0 of 1000 bytes gives 50000 / 2000 = 25.
		long taille = 0;
		long progression = 0;
		for (ManuelDocumentDTO url : this.urls) {
			taille += url.getTotalBytes();
			progression += url.getSoFarBytes();
		}
		int valeur = 0;
		// With no documents, or with sizes not yet known (total 0), the result is 0 and there is
		// no division by zero. The division truncates before Math.round, so 999 of 1000 bytes
		// gives 99.
		if (taille != 0) {
			valeur = Math.round((progression * 100) / taille);
		}
		return valeur;
	}

	public ContentValues toContentValues() {
		// The list must hold at least one document, or get(0) throws IndexOutOfBoundsException. A
		// null id is stored as NULL, and SQLite then assigns the next AUTOINCREMENT key on insert.
		final ContentValues contentValues = new ContentValues();
		contentValues.put(ID, getId());
		contentValues.put(DIFFUSEUR, getDiffuseur());
		contentValues.put(PUBLISHER, getPublisher());
		contentValues.put(TITLE, getTitle());
		contentValues.put(DOC_ID, getDocId());
		contentValues.put(APP_LINK, getAppLinkUrl());
		contentValues.put(URL1_PFS,getUrls().get(0).getUrlpfs());				// url1_pfs, text
		contentValues.put(URL1_DIFFUSEUR,getUrls().get(0).getUrldiffuseur());// url1_diffuseur, text
		contentValues.put(URL1_MD5,getUrls().get(0).getMd5());				// url1_md5, text
		contentValues.put(URL1_SIZE,getUrls().get(0).getSize());			// url1_size, text
		contentValues.put(URL1_DOCID,getUrls().get(0).getDocId());					// url1_docid, text
		contentValues.put(URL1_TITLE,getUrls().get(0).getTitle());			// url1_title, text
		contentValues.put(URL1_PATH,getUrls().get(0).getPath());			// url1_path, text
		contentValues.put(URL1_ID_TASK,getUrls().get(0).getIdTask());				// url1_id_task, integer
		contentValues.put(URL1_NO_DOCUMENT_IN_MANUEL,getUrls().get(0).getNoDocumentInManuel());// url1_no_doc, integer
		contentValues.put(URL1_TOTAL_BYTES,getUrls().get(0).getTotalBytes());			// url1_total_bytes, integer
		contentValues.put(URL1_SOFAR_BYTES,getUrls().get(0).getSoFarBytes());		// url1_sofar_bytes, integer
		contentValues.put(URL1_STATUS,getUrls().get(0).getStatus());				// url1_status, integer
		// The date is stored as epoch milliseconds. When it is null the key is left out, so an
		// insert leaves the column NULL and an update keeps its earlier value.
		if (getUrls().get(0).getDateFinTelechargement() != null)
			contentValues.put(URL1_DATE_TELECHARGEMENT, getUrls().get(0).getDateFinTelechargement().getTime());
		// The second document is optional; without it, the url2_* keys are absent, with the same
		// insert and update effects as a missing date.
		if (getUrls().size() >1 ) {
			contentValues.put(URL2_PFS, getUrls().get(1).getUrlpfs());                // url2_pfs, text
			contentValues.put(URL2_DIFFUSEUR, getUrls().get(1).getUrldiffuseur());// url2_diffuseur, text
			contentValues.put(URL2_MD5, getUrls().get(1).getMd5());                // url2_md5, text
			contentValues.put(URL2_SIZE, getUrls().get(1).getSize());            // url2_size, text
			contentValues.put(URL2_DOCID, getUrls().get(1).getDocId());                    // url2_docid, text
			contentValues.put(URL2_TITLE, getUrls().get(1).getTitle());            // url2_title, text
			contentValues.put(URL2_PATH, getUrls().get(1).getPath());            // url2_path, text
			contentValues.put(URL2_ID_TASK, getUrls().get(1).getIdTask());                // url2_id_task, integer
			contentValues.put(URL2_NO_DOCUMENT_IN_MANUEL, getUrls().get(1).getNoDocumentInManuel());// url2_no_doc, integer
			contentValues.put(URL2_TOTAL_BYTES, getUrls().get(1).getTotalBytes());            // url2_total_bytes, integer
			contentValues.put(URL2_SOFAR_BYTES, getUrls().get(1).getSoFarBytes());        // url2_sofar_bytes, integer
			contentValues.put(URL2_STATUS, getUrls().get(1).getStatus());                // url2_status, integer
			if (getUrls().get(1).getDateFinTelechargement() != null)
				contentValues.put(URL2_DATE_TELECHARGEMENT, getUrls().get(1).getDateFinTelechargement().getTime());
		}
		return contentValues;
	}
}
