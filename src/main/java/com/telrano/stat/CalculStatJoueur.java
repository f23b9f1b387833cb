/*
 * Turns one match statistics page into per-player stats. It fetches the page with jsoup and treats
 * the first two "stat-table" tables as team 1 and team 2. Each table row becomes a
 * StatJoueurParse; the first 11 rows count as starters with 90 minutes. Substitution tooltips give
 * a substitute's minutes and cut those of the player replaced. extractList returns the objects
 * keyed 1 and 2, while parse renders them as SQL inserts and hands them to Utils.writeFileSql.
 * Each team's goals conceded come from the other team's score.
 */
package com.telrano.stat;

import com.telrano.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CalculStatJoueur {

	private String url;
	private int idEq1;
	private int idEq2;
	private int nbrButEq1;
	private int nbrButEq2;
	private int numJournee;
	private int idChampionnat;

	/**
	 * Marker text around the entry minute and the replaced player's name in the onmouseover
	 * attribute. The minute is cut from SUBSTITUTION.length(), so the prefix must sit at the very
	 * start of the attribute.
	 */
	private final static String SUBSTITUTION = "tooltip.show('<strong>Substitution</strong> - ";
	private final static String SUBSTITUTION_END = "'<br />Off: ";
	
	private final static String RED_CARD = "tooltip.show('<strong>Red Card</strong> - ";
	private final static String RED_CARD_END = "'');";

	/**
	 * Event divs are classified by these prefixes; a scored penalty is counted separately from
	 * goals.
	 */
	private final static String TOOLTIP_PENALTY = "tooltip.show('<strong>Penalty - Scored</strong>";
	private final static String TOOLTIP_GOAL = "tooltip.show('<strong>Goal";


	public CalculStatJoueur(String url, int idChampionnat, int numJournee, int idEq1, int idEq2, int nbrButEq1, int nbrButEq2) {
		this.url = url; this.idEq1 = idEq1; this.idEq2 = idEq2; this.nbrButEq1 = nbrButEq1; this.nbrButEq2 = nbrButEq2;
		this.numJournee = numJournee;
		this.idChampionnat = idChampionnat;
	}

	/**
	 * Team 1 is given nbrButEq2 as goals conceded and team 2 is given nbrButEq1. The map keys are
	 * 1 and 2, not team ids.
	 */
	public Map<Integer,List<StatJoueurParse>> extractList() {
		Map<Integer,List<StatJoueurParse>> res = new HashMap<>();
		Document doc = null;
		try {
			doc = Jsoup.connect(url).get();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Elements equipes = doc.select("section > table.stat-table");
		Element equipe1 = equipes.get(0);
		Element equipe2 = equipes.get(1);
		Elements joueursEq1 = equipe1.select("tbody > tr");
		Elements joueursEq2 = equipe2.select("tbody > tr");
		System.out.println("eq 1 :");
		List<StatJoueurParse> listJ1 = parseEquipeWeb(joueursEq1, idEq1, nbrButEq2);
		res.put(1, listJ1);
		
		System.out.println("eq 2 :");
		List<StatJoueurParse> listJ2 = parseEquipeWeb(joueursEq2, idEq2, nbrButEq1);
		res.put(2, listJ2);
		System.out.println("Done !");
		return res;
	}

		/**
		 * Same extraction as extractList, but builds SQL lines and writes both teams with the same
		 * directory and file name.
		 */
		public void parse() {
		Document doc = null;
		try {
			doc = Jsoup.connect(url).get();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Elements equipes = doc.select("section > table.stat-table");
		Element equipe1 = equipes.get(0);
		Element equipe2 = equipes.get(1);
		Elements joueursEq1 = equipe1.select("tbody > tr");
		Elements joueursEq2 = equipe2.select("tbody > tr");
		System.out.println("eq 1 :");
		List<String> listJ1 = parseEquipe(joueursEq1, idEq1, nbrButEq2);
		try {
			Utils.writeFileSql(listJ1, "C:\\repository\\fantasy\\scripts\\la_liga\\j_1", "stats_vill.sql");
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("eq 2 :");
		List<String> listJ2 = parseEquipe(joueursEq2, idEq2, nbrButEq1);
		try {
			Utils.writeFileSql(listJ2, "C:\\repository\\fantasy\\scripts\\la_liga\\j_1", "stats_vill.sql");
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Done !");
	}

	/**
	 * i counts every row, including rows that parseJoueur rejects, so the 11-starter cut is by row
	 * position. Only substitutes with 1 to 89 minutes adjust the player they replaced, who must
	 * already be in listStat. For example, an entry at minute 60 gives the substitute 30 minutes
	 * and the replaced starter 60.
	 */
	private List<StatJoueurParse> parseEquipeWeb(Elements joueursEq, int idEq, int nbrButRecu) {
		List<StatJoueurParse> listStat = new ArrayList<>();
		int i = 0;
		for (Element joueur: joueursEq) {
			boolean titulaire = i < 11;
			StatJoueurParse j = parseJoueur(joueur.select("td"), titulaire);
			if(j != null) {
				if(!titulaire) {
					int nbrMnJ = Integer.valueOf(j.getNbrMinuteJoue());
					if(nbrMnJ > 0 && nbrMnJ < 90) {
						updateNbrMinuteJRemplace(listStat, j);
					}
				}
				j.setIdEquipe(idEq);
				j.setNbrButRecu(String.valueOf(nbrButRecu));
				listStat.add(j);
			}
			i++;
		}
		return listStat;
	}
	
	/**
	 * Same row logic as parseEquipeWeb, but the team id and goals conceded go straight into each
	 * insert line. The first list element is the "-- equipe" header.
	 */
	private List<String> parseEquipe(Elements joueursEq, int idEq, int nbrButRecu) {
		List<String> list = new ArrayList<>();
		List<StatJoueurParse> listStat = new ArrayList<>();
		list.add("-- equipe " + idEq + "\n"); 
		int i = 0;
		for (Element joueur: joueursEq) {
			boolean titulaire = i < 11;
			StatJoueurParse j = parseJoueur(joueur.select("td"), titulaire);
			if(j != null) {
				if(!titulaire) {
					int nbrMnJ = Integer.valueOf(j.getNbrMinuteJoue());
					if(nbrMnJ > 0 && nbrMnJ < 90) {
						updateNbrMinuteJRemplace(listStat, j);
					}
				}
				listStat.add(j);
			}
			i++;
		}
		for (StatJoueurParse statJoueur : listStat) {
			list.add(getLineInsert(statJoueur, nbrButRecu, idEq));
		}
		return list;
	}
	
	/**
	 * Matches the replaced player by exact equality with the name of an earlier row and updates
	 * only the first match. That row's minutes become 90 minus the substitute's, overwriting any
	 * value it had. With no match, nothing changes.
	 */
	private void updateNbrMinuteJRemplace(List<StatJoueurParse> listStat,StatJoueurParse remplacant) {
		if(listStat == null || listStat.isEmpty()) return;
		Iterator<StatJoueurParse> iterator = listStat.iterator();
		while (iterator.hasNext()) {
			StatJoueurParse statJoueur = iterator.next();
			if(remplacant.getNomJRemplace().equals(statJoueur.getNomJ())) {
				int nbMnJ = 90 - Integer.valueOf(remplacant.getNbrMinuteJoue());
				statJoueur.setNbrMinuteJoue(String.valueOf(nbMnJ));
				return;
			}
		}
	}
	
	/**
	 * Rows with fewer than 10 cells are skipped and return null. Cells used: 1 number, 2 name plus
	 * event divs, 3 shots, 4 shots on goal, 5 goals, 6 assists, 10 saves, 11 yellow, 12 red. Every
	 * '-' is replaced by '0', so an empty "-" cell reads as 0. The starter/substitute default
	 * minutes are set before the events can override them.
	 */
	private StatJoueurParse parseJoueur(Elements joueur, boolean titulaire) {
		if(joueur.size() < 10) {
			return null;
		}
		StatJoueurParse st = new StatJoueurParse();
		st.setNbrMinuteJoue(titulaire ? "90" : "0");
		st.setNumJ(joueur.get(1).text().replace('-', '0'));
		updateNbrMinuteJoue(st, joueur.get(2).select("div"));
		String nomJ = joueur.get(2).select("a").text();
		st.setNomJ(nomJ);
		st.setNbrShot(joueur.get(3).text().replace('-', '0'));
		st.setNbrShotInG(joueur.get(4).text().replace('-', '0'));
		updateNbrBut(st, joueur.get(5), joueur.get(2));
		st.setNbrAssist(joueur.get(6).text().replace('-', '0'));
		st.setNbrSave(joueur.get(10).text().replace('-', '0'));
		st.setCartonJ(joueur.get(11).text().replace('-', '0'));
		st.setCartonR(joueur.get(12).text().replace('-', '0'));
		return st;
	}
	
	/**
	 * Elements.attr reads the attribute from the first div that has it. For a substitution, the
	 * minute text runs from the prefix end up to one character before SUBSTITUTION_END. The
	 * replaced name is what follows the marker, minus its last three characters. A minute of 67
	 * gives 23 minutes played, and 90 or later gives 2. Non-numeric minutes are printed and leave
	 * the default.
	 */
	private void updateNbrMinuteJoue(StatJoueurParse st, Elements e) {
		int nbrMnJ = 0;
		if(e != null && !e.isEmpty()) {
			String typeAlert = e.attr("onmouseover");
			if(typeAlert.contains(SUBSTITUTION)) {
				int l1 = SUBSTITUTION.length();
				int l2 = typeAlert.indexOf(SUBSTITUTION_END, l1);
				String nbrMn = typeAlert.substring(l1, l2 - 1);
				String nomJRemplace = typeAlert.substring(l2 + SUBSTITUTION_END.length());
				nomJRemplace = nomJRemplace.substring(0, nomJRemplace.length() - 3);
				st.setNomJRemplace(nomJRemplace);
				try {
					int mnEntre = Integer.valueOf(nbrMn);
					if(mnEntre < 90) {
						nbrMnJ = 90 - mnEntre;
					}
					else {
						nbrMnJ = 2;
					}	
					st.setNbrMinuteJoue(String.valueOf(nbrMnJ));
				} catch (NumberFormatException e2) {
					e2.printStackTrace();
				}
			}
			else if(typeAlert.contains(RED_CARD)) {
				// For a red card, the minute text itself is stored as minutes played without a
				// numeric check, and anything starting with "90" (such as "90+2") is clamped to
				// "90".
				int l1 = RED_CARD.length();
				int l2 = typeAlert.indexOf(RED_CARD_END, l1);
				String nbrMn = typeAlert.substring(l1, l2 - 1);
				if(nbrMn.startsWith("90")) {
					nbrMn = "90";
				}
				st.setNbrMinuteJoue(nbrMn);
			}
		}
	}

	/**
	 * When the goal cell is above 0, it counts the event divs in the name cell by prefix. Penalty
	 * events go to nbrPenalty and are not added to nbrBut. If there are no divs, both fields stay
	 * null and render as NULL. A non-numeric goal cell makes Integer.valueOf throw.
	 */
	private void updateNbrBut(StatJoueurParse st, Element e, Element eltJoueur) {
		String nbS = e.text();
		int nb = Integer.valueOf(nbS.replace('-', '0'));
		if(nb >0) {
			Elements listDiv = eltJoueur.select("div");
			if(listDiv != null && !listDiv.isEmpty()) {
				int nbBut = 0;
				int nbPenalty = 0;
				for (Element oneDiv : listDiv) {
					String typeAlert = oneDiv.attr("onmouseover");
					if(typeAlert.startsWith(TOOLTIP_PENALTY)) {
						nbPenalty++;
					}
					else if(typeAlert.startsWith(TOOLTIP_GOAL)) {
						nbBut++;
					}
				}
				st.setNbrBut(String.valueOf(nbBut));
				st.setNbrPenalty(String.valueOf(nbPenalty));
			}
		}
		else {
			st.setNbrBut("0");
			st.setNbrPenalty("0");
		}
	}

	/**
	 * The missed-penalty, saved-penalty and total-point columns are always 0. The round and player
	 * ids are resolved by subselects on championship plus round number and on team plus shirt
	 * number. A null participe renders as NULL.
	 */
	private String getLineInsert(StatJoueurParse j, int nbr_but_recu, int idEq) {
		StringBuilder sb = new StringBuilder();
		sb.append("insert into mfc_stat_joueur  (participe,nbrMinuteJoue,nbrBut,nbrAssist,nbrShot,nbrShotInG,nbrPenalty,nbrPenaltyRate,nbrSave,nbrSavePenalty,nbrButRecu,cartonJ,cartonR,totalP,journee_id,idjoueur)");
		sb.append("values  (");
		sb.append(sqlNumber(j.getParticipe())).append(",")
		.append(sqlNumber(j.getNbrMinuteJoue())).append(",")
		.append(sqlNumber(j.getNbrBut())).append(",")
		.append(sqlNumber(j.getNbrAssist())).append(",")
		.append(sqlNumber(j.getNbrShot())).append(",")
		.append(sqlNumber(j.getNbrShotInG())).append(",")
		.append(sqlNumber(j.getNbrPenalty())).append(",")
		.append("0,") // penalty rate
		.append(sqlNumber(j.getNbrSave())).append(",")
		.append("0,") // save penalty
		.append(nbr_but_recu).append(",")
		.append(sqlNumber(j.getCartonJ())).append(",")
		.append(sqlNumber(j.getCartonR())).append(",")
		.append("0,") // total point
		.append("(select jr.id from mfc_journee jr where jr.idchampionnat=").append(idChampionnat).append(" and jr.numero=").append(numJournee).append(")").append(",")
		.append("(select j.id from mfc_joueur j where j.equipe_id=").append(idEq).append(" and j.numero=").append(sqlNumber(j.getNumJ())).append(")").append(");\n");
		return sb.toString();
	}

	/**
	 * Same integer check as in the players parser: trimmed digits with an optional minus pass
	 * through, and everything else becomes NULL.
	 */
	private static String sqlNumber(String value) {
		if (value != null && value.trim().matches("-?\\d+")) {
			return value.trim();
		}
		return "NULL";
	}
}
