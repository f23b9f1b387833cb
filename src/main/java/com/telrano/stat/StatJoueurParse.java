/*
 * Mutable holder for one player's match statistics. The parser fills it, and the inserts read it
 * through its getters. Counts stay as page strings and are checked as integers only when written
 * to SQL; participation is derived from the minutes played.
 */
package com.telrano.stat;

public class StatJoueurParse {

	private String numJ;
	private long idEquipe;
	private String nbrBut;
	private String nbrPenalty;
	private String nbrAssist;
	private String nbrShot;
	private String nbrShotInG;
	private String nbrSave;
	private String cartonJ;
	private String cartonR;
	private String nbrButRecu;
	private String nbrMinuteJoue;
	private String nomJ;
	/**
	 * Name of the player this substitute replaced, set only from a substitution tooltip and
	 * compared with nomJ of earlier rows.
	 */
	private String nomJRemplace;
	
	
	/**
	 * Returns "1" when the minutes parse to a value above 0 and "0" for zero or less, so "30"
	 * gives "1". A null or non-numeric minutes value makes Integer.valueOf throw
	 * NumberFormatException, which is printed, and null is returned.
	 */
	public String getParticipe() {
		String p = null;
		try {
			int nbrMinuteJoueN = Integer.valueOf(this.nbrMinuteJoue);
			p = nbrMinuteJoueN > 0 ? "1" : "0";
		} catch (NumberFormatException e2) {
			e2.printStackTrace();
		}
		return p;
	}

	public String getNumJ() {
		return numJ;
	}

	public void setNumJ(String numJ) {
		this.numJ = numJ;
	}

	public String getNbrBut() {
		return nbrBut;
	}

	public void setNbrBut(String nbrBut) {
		this.nbrBut = nbrBut;
	}

	public String getNbrAssist() {
		return nbrAssist;
	}

	public void setNbrAssist(String nbrAssist) {
		this.nbrAssist = nbrAssist;
	}

	public String getNbrShot() {
		return nbrShot;
	}

	public void setNbrShot(String nbrShot) {
		this.nbrShot = nbrShot;
	}

	public String getNbrShotInG() {
		return nbrShotInG;
	}

	public void setNbrShotInG(String nbrShotInG) {
		this.nbrShotInG = nbrShotInG;
	}

	public String getNbrSave() {
		return nbrSave;
	}

	public void setNbrSave(String nbrSave) {
		this.nbrSave = nbrSave;
	}

	public String getCartonJ() {
		return cartonJ;
	}

	public void setCartonJ(String cartonJ) {
		this.cartonJ = cartonJ;
	}

	public String getCartonR() {
		return cartonR;
	}

	public void setCartonR(String cartonR) {
		this.cartonR = cartonR;
	}

	public String getNbrButRecu() {
		return nbrButRecu;
	}

	public void setNbrButRecu(String nbrButRecu) {
		this.nbrButRecu = nbrButRecu;
	}

	public String getNbrMinuteJoue() {
		return nbrMinuteJoue;
	}

	public void setNbrMinuteJoue(String nbrMinuteJoue) {
		this.nbrMinuteJoue = nbrMinuteJoue;
	}

	public String getNomJ() {
		return nomJ;
	}

	public void setNomJ(String nomJ) {
		this.nomJ = nomJ;
	}

	public String getNbrPenalty() {
		return nbrPenalty;
	}

	public void setNbrPenalty(String nbrPenalty) {
		this.nbrPenalty = nbrPenalty;
	}

	public String getNomJRemplace() {
		return nomJRemplace;
	}

	public void setNomJRemplace(String nomJRemplace) {
		this.nomJRemplace = nomJRemplace;
	}

	public long getIdEquipe() {
		return idEquipe;
	}

	/**
	 * Set by parseEquipeWeb from the team id; parseEquipe does not set it and writes the id into
	 * its SQL line instead.
	 */
	public void setIdEquipe(long idEquipe) {
		this.idEquipe = idEquipe;
	}
	
}
