/*
 * Runs CalculStatJoueur.parse once for each row of list, for round numJournee in championship 1.
 */
package com.telrano.stat;

public class CalculStatJoueurList {

	static final int numJournee = 1;
	
	/**
	 * Columns: match id placed in the URL, team 1 id, team 2 id, team 1 goals, team 2 goals.
	 */
	static int list[][] = {
		{433968, 50, 37, 1, 1}
	};


	public static void main(String[] args) {
		for(int i=0; i<list.length; i++) {
			CalculStatJoueur calculStatJoueur = new CalculStatJoueur("http://www.espnfc.com/gamecast/statistics/id/" + list[i][0] + "/statistics.html", 1, numJournee, list[i][1], list[i][2], list[i][3], list[i][4]);
			calculStatJoueur.parse();
		}
		
	}

}
