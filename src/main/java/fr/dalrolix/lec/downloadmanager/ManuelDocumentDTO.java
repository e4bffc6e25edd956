/*
 * Describes one downloadable document of a manuel. It holds the source URLs, checksum, size and
 * target path read from JSON, plus download fields (task id, byte counts, status, end date) that
 * are filled in while the download runs. ManuelDTO combines the status and byte counts of its
 * documents, and it uses isValid to decide whether a non-negative status still counts as
 * downloading.
 */
package fr.dalrolix.lec.downloadmanager;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ManuelDocumentDTO {

	@SerializedName("urlpfs")
	String urlpfs;

	@SerializedName("urldiffuseur")
	String urldiffuseur;

	@SerializedName("md5")
	String md5;

	@SerializedName("size")
	String size;

	/**
	 * Gson matches fields that lack SerializedName by their Java names when reading or writing.
	 */
	String title;

	String docId;

	@SerializedName("file")
	String file;

	@SerializedName("path")
	String path;

	String diffuseur;

	Integer idTask;

	Integer noDocumentInManuel;

	Date dateFinTelechargement;

	/**
	 * The byte counts are primitive ints, but their accessors take and return Integer. Passing
	 * null to a setter therefore throws NullPointerException when it is unboxed.
	 */
	int totalBytes;
	int soFarBytes;
	/**
	 * Status is 0 until set; ManuelDTO.getStatus counts a valid document at 0 as still
	 * downloading.
	 */
	@SerializedName("status")
	int status;

	public String getUrlpfs() {
		return urlpfs;
	}

	public void setUrlpfs(String urlpfs) {
		this.urlpfs = urlpfs;
	}

	public String getUrldiffuseur() {
		return urldiffuseur;
	}

	public void setUrldiffuseur(String urldiffuseur) {
		this.urldiffuseur = urldiffuseur;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Integer getIdTask() {
		return idTask;
	}

	public void setIdTask(Integer idTask) {
		this.idTask = idTask;
	}

	/**
	 * The text leaves out docId, diffuseur, the byte counts, status and the end date.
	 */
	@Override
	public String toString() {
		return "ManuelDocumentDTO{" +
				"urlpfs='" + urlpfs + '\'' +
				", urldiffuseur='" + urldiffuseur + '\'' +
				", md5='" + md5 + '\'' +
				", size='" + size + '\'' +
				", title='" + title + '\'' +
				", file='" + file + '\'' +
				", path='" + path + '\'' +
				", idTask=" + idTask +
				'}';
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public Date getDateFinTelechargement() {
		return dateFinTelechargement;
	}

	public void setDateFinTelechargement(Date dateFinTelechargement) {
		this.dateFinTelechargement = dateFinTelechargement;
	}

	public String getDiffuseur() {
		return diffuseur;
	}

	public void setDiffuseur(String diffuseur) {
		this.diffuseur = diffuseur;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Integer getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(Integer totalBytes) {
		this.totalBytes = totalBytes;
	}

	public Integer getSoFarBytes() {
		return soFarBytes;
	}

	public void setSoFarBytes(Integer soFarBytes) {
		this.soFarBytes = soFarBytes;
	}

	public Integer getNoDocumentInManuel() {
		return noDocumentInManuel;
	}

	public void setNoDocumentInManuel(Integer noDocumentInManuel) {
		this.noDocumentInManuel = noDocumentInManuel;
	}

	/**
	 * A document is valid only with a non-empty path and at least one URL; an empty path makes it
	 * invalid whatever URLs are set.
	 */
	public boolean isValid() {
		if (getPath() == null || getPath().equals("")) {
			return false;
		} else {
			return getUrldiffuseur() != null || getUrlpfs() != null;
		}
	}

}
