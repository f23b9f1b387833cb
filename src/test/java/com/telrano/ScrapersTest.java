/*
 * Runs the scraping programs against fixed pages and checks the SQL they produce. A local
 * HttpServer answers from PAGES, keyed by the full requested URL. The JVM's HTTP proxy properties
 * point at that server, so plain-HTTP fetches by the programs reach it. Each test runs one program
 * and compares the written file, or the parsed result, with exact expected text. The server and
 * proxy properties are set once before all tests, and output files are removed around each test.
 */
package com.telrano;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.telrano.stat.CalculStatJoueur;
import com.telrano.stat.CalculStatJoueurList;
import com.telrano.stat.StatJoueurParse;

/**
 * Runs the programs against pages served by an in-process HTTP proxy on 127.0.0.1, set as the JVM's
 * proxy before any of them is called.
 */
public class ScrapersTest {

	private static final String STAT_URL = "http://www.espnfc.com/gamecast/statistics/id/433968/statistics.html";
	private static final File JOUEUR_SQL = new File("C:\\scripts\\esp_equipe.sql");
	private static final File STAT_DIR = new File("C:\\repository\\fantasy\\scripts\\la_liga\\j_1");
	private static final File STAT_SQL = new File(STAT_DIR, "stats_vill.sql");

	private static final Map<String, String> PAGES = new HashMap<>();
	private static HttpServer server;

	@BeforeAll
	static void startProxy() throws Exception {
		// Nine filler scripts come first, so the player_birthdate assignment sits in the tenth
		// script element of each player page.
		String scripts = "<script>var a = 1;</script>".repeat(9);
		// The three players write the birthdate differently: after another statement, with var,
		// and as a bare assignment. The dates expected in the parseJoueur test come from these
		// values.
		PAGES.put("http://www.kooora.com/?player=101", "<html><head>" + scripts + "<script>var n = 'x'; player_birthdate = '#631152000';</script></head></html>");
		PAGES.put("http://www.kooora.com/?player=102", "<html><head>" + scripts + "<script>var player_birthdate = '#0';</script></head></html>");
		PAGES.put("http://www.kooora.com/?player=103", "<html><head>" + scripts + "<script>player_birthdate = '#86400';</script></head></html>");
		PAGES.put(STAT_URL, statPage());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String page = PAGES.get(exchange.getRequestURI().toString());
			byte[] body = (page == null ? "" : page).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			// An unknown URL gets 404 with length 0. HttpServer treats 0 as a chunked body of
			// unknown length, which out.close() ends empty.
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		// The port comes from binding to port 0 above. These properties must be in place before
		// any program opens a connection, which the @BeforeAll order ensures.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@AfterAll
	static void stopProxy() {
		server.stop(0);
	}

	/**
	 * The same method runs before and after every test. The directory is deleted last because
	 * File.delete removes only an empty directory.
	 */
	@BeforeEach
	@AfterEach
	void deleteOutput() {
		JOUEUR_SQL.delete();
		STAT_SQL.delete();
		STAT_DIR.delete();
	}

	@Test
	void parseJoueurWritesEachTeamWithBirthDates() throws Exception {
		ParseJoueur.main(new String[0]);

		// A quote in a name is doubled (D''Amico). A missing shirt number becomes NULL, and every
		// row ends with cout 75.
		String expected = "-- villareal\n"
				+ "insert into mfc_joueur(equipe_id, numero, nomJ, nomJ_ar, datenaissance, position,cout) values (7,1,'Juan Garcia','خوان غارسيا','1990-01-01',NULL,75);\n"
				+ "insert into mfc_joueur(equipe_id, numero, nomJ, nomJ_ar, datenaissance, position,cout) values (7,NULL,'Luca Martin','لوكا مارتن','1970-01-01',NULL,75);\n"
				+ "insert into mfc_joueur(equipe_id, numero, nomJ, nomJ_ar, datenaissance, position,cout) values (7,10,'Paul D''Amico','بول دامیکو','1970-01-02',NULL,75);\n";
		// The fifteen other teams are expected only as header lines with no insert rows.
		for (String equipe : new String[] {"sevill", "malaga", "athletic_b", "real_socied", "celta", "rayo_v", "espagnol",
				"khetafi", "eibar", "eltch", "deportivo", "almeria", "levante", "granda", "cordoba"}) {
			expected += "-- " + equipe + "\n";
		}
		assertEquals(expected, Files.readString(JOUEUR_SQL.toPath()));
	}

	@Test
	void calculStatJoueurListWritesBothTeams() throws Exception {
		CalculStatJoueurList.main(new String[0]);

		// Rows follow page order: 1, 2, 3, 4, 9, then 5 to 10. Player 2, substituted off at 70,
		// gets 70 minutes, and player 12, coming on at 70, gets 20. Player 4, sent off at 85, gets
		// 85 minutes and cartonR 1. Player 14, on the bench, gets participe 0.
		List<String> expected = new ArrayList<>();
		expected.add("-- equipe 50");
		expected.add(insert(50, 1, "1,90,0,0,0,0,0,0,4,0,1,0,0"));
		expected.add(insert(50, 2, "1,70,0,1,1,0,0,0,0,0,1,1,0"));
		expected.add(insert(50, 3, "1,88,0,0,0,0,0,0,0,0,1,0,0"));
		expected.add(insert(50, 4, "1,85,0,0,0,0,0,0,0,0,1,0,1"));
		// The goals cell says 2, but the two icons split them into nbrBut 1 and nbrPenalty 1.
		expected.add(insert(50, 9, "1,90,1,0,3,2,1,0,0,0,1,0,0"));
		for (int num = 5; num <= 10; num++) {
			expected.add(insert(50, num, "1,90,0,0,0,0,0,0,0,0,1,0,0"));
		}
		expected.add(insert(50, 12, "1,20,0,0,0,0,0,0,0,0,1,0,0"));
		expected.add(insert(50, 13, "1,2,0,0,0,0,0,0,0,0,1,0,0"));
		expected.add(insert(50, 14, "0,0,0,0,0,0,0,0,0,0,1,0,0"));
		expected.add("-- equipe 37");
		// The opposing row's number "-" appears as numero 0.
		expected.add(insert(37, 0, "1,90,0,0,0,0,0,0,0,0,1,0,0"));
		assertEquals(expected, Files.readAllLines(STAT_SQL.toPath()));
	}

	@Test
	void extractListGivesEachTeamTheOtherScore() {
		// Keys 1 and 2 come back in that order. Each team's nbrButRecu is the other team's score:
		// 0 for team 1 and 3 for team 2.
		Map<Integer, List<StatJoueurParse>> res = new CalculStatJoueur(STAT_URL, 1, 1, 50, 37, 3, 0).extractList();

		assertEquals(List.of(1, 2), new ArrayList<>(res.keySet()));
		List<StatJoueurParse> equipe1 = res.get(1);
		StatJoueurParse adverse = res.get(2).get(0);
		// The page has 14 player rows plus a Total row, so 14 means the Total row is not counted.
		// Index 11 is player 12, since player 9 is listed before 5.
		assertEquals(14, equipe1.size());
		assertEquals("0", equipe1.get(0).getNbrButRecu());
		assertEquals(50, equipe1.get(0).getIdEquipe());
		assertEquals("70", equipe1.get(1).getNbrMinuteJoue());
		assertEquals("20", equipe1.get(11).getNbrMinuteJoue());
		assertEquals("3", adverse.getNbrButRecu());
		assertEquals(37, adverse.getIdEquipe());
	}

	private static String insert(int idEq, int num, String values) {
		// The text must match the program's output character for character, double spaces
		// included. totalP is always 0.
		return "insert into mfc_stat_joueur  (participe,nbrMinuteJoue,nbrBut,nbrAssist,nbrShot,nbrShotInG,nbrPenalty,nbrPenaltyRate,nbrSave,nbrSavePenalty,nbrButRecu,cartonJ,cartonR,totalP,journee_id,idjoueur)values  ("
				+ values + ",0,(select jr.id from mfc_journee jr where jr.idchampionnat=1 and jr.numero=1),(select j.id from mfc_joueur j where j.equipe_id="
				+ idEq + " and j.numero=" + num + "));";
	}

	/** Cells: 0 position, 1 number, 2 name and event icons, 3 shots, 4 on goal, 5 goals, 6 assists, 10 saves, 11 yellow, 12 red. */
	private static String row(String num, String nom, String icons, String stats) {
		// stats holds ten space-separated values that fill cells 3 to 12, with "-" for an empty
		// cell.
		return "<tr><td>P</td><td>" + num + "</td><td>" + icons + "<a href=\"#\">" + nom + "</a></td><td>"
				+ String.join("</td><td>", stats.split(" ")) + "</td></tr>";
	}

	private static String icon(String tooltip) {
		// The Java \\' becomes \' in the page, escaping the quote inside the JavaScript string.
		// The minute follows "</strong> - ".
		return "<div onmouseover=\"tooltip.show('<strong>" + tooltip + "');\"></div>";
	}

	private static String statPage() {
		String vide = "- - - - - - - - - -";
		StringBuilder eq1 = new StringBuilder();
		eq1.append(row("1", "Un Gardien", "", "- - - - - - - 4 - -"));
		eq1.append(row("2", "Deux Titulaire", "", "1 - - 1 - - - - 1 -"));
		eq1.append(row("3", "Trois Titulaire", "", vide));
		eq1.append(row("4", "Quatre Rouge", icon("Red Card</strong> - 85\\'"), "- - - - - - - - - 1"));
		eq1.append(row("9", "Neuf Buteur", icon("Goal</strong> - 30\\'") + icon("Penalty - Scored</strong> - 60\\'"), "3 2 2 - - - - - - -"));
		for (int num = 5; num <= 10; num++) {
			eq1.append(row(String.valueOf(num), "Titulaire " + num, "", vide));
		}
		eq1.append(row("12", "Douze Remplacant", icon("Substitution</strong> - 70\\'<br />Off: Deux Titulaire"), vide));
		eq1.append(row("13", "Treize Remplacant", icon("Substitution</strong> - 90\\'<br />Off: Trois Titulaire"), vide));
		eq1.append(row("14", "Quatorze Banc", "", vide));
		// A two-cell Total row closes team 1's table, carrying the score 3.
		eq1.append("<tr><td>Total</td><td>3</td></tr>");
		// Each team has its own stat-table section. Team 2 has a single row.
		return "<html><body><section><table class=\"stat-table\"><tbody>" + eq1 + "</tbody></table></section>"
				+ "<section><table class=\"stat-table\"><tbody>" + row("-", "Sept Adverse", "", vide) + "</tbody></table></section></body></html>";
	}
}
