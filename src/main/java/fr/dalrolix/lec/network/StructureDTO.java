/*
 * Holds a structure's UAI code and full name, mapped from the JSON fields uai and nomComplet.
 * AccountDTO nests it and stores the two values in the uai and uai_name columns.
 */
package fr.dalrolix.lec.network;

import com.google.gson.annotations.SerializedName;

public class StructureDTO {
    
    @SerializedName("uai")
    String uai;
    @SerializedName("nomComplet")
    String nomComplet;

    public String getUai() {
        return uai;
    }

    public void setUai(String uai) {
        this.uai = uai;
    }

    public String getNomComplet() {
        return nomComplet;
    }

    public void setNomComplet(String nomComplet) {
        this.nomComplet = nomComplet;
    }

    @Override
    public String toString() {
        return "StructureDTO{" + "uai='" + uai + "', nomComplet='" + nomComplet + "'}";
    }

}
