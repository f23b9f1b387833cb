/*
 * Builds SQL insert statements for the players of several teams. For each name in FILES, it reads
 * a saved HTML page from the classpath and uses jsoup to pull each player's number, two names and
 * profile link. It then fetches each profile page through an HTTP proxy to get a birth-date
 * timestamp and formats it as yyyy-MM-dd in GMT. Finally it appends one insert per player to a
 * single SQL file, in team order.
 */
package com.telrano;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ParseJoueur {

	private final static String FILE_SQL_NAME = "esp_equipe.sql";
	/**
	 * Each entry names a resource "<name>.txt" under com/telrano/equipe and is paired by index
	 * with EQUIPE_ID, so both arrays must keep the same length and order.
	 */
	private static String FILES[] = {"villareal", "sevill", "malaga", "athletic_b", "real_socied", "celta",
			"rayo_v", "espagnol", "khetafi", "eibar", "eltch", "deportivo", "almeria", "levante", "granda",
			"cordoba"};
	
	private static int EQUIPE_ID[] = {7, 6, 8, 4, 13, 10, 12, 9, 15, 11, 17, 14, 16, 19, 20, 18};

	
	/**
	 * One parsed player row, all kept as strings. It is a non-static inner class, so main creates
	 * it through an instance with p.new.
	 */
	class Joueur {
		String num ; 
		String n_ar;
		String n_fr;
		String dateNaissance;

		private Joueur(String num, String n_ar, String n_fr,
				String dateNaissance) {
			super();
			this.num = num;
			this.n_ar = n_ar;
			this.n_fr = n_fr;
			this.dateNaissance = dateNaissance;
		}
	}
	
	
	
	public ParseJoueur() {
	}

	public static void main(String[] args) {
		ParseJoueur p = new ParseJoueur();
		for (int ind = 0; ind < FILES.length; ind++) {
			String equipeName = FILES[ind];
			int equipe_id = EQUIPE_ID[ind];
			String html = p.getHTML(equipeName + ".txt");
			Document doc = Jsoup.parse(html);
			// For every number cell, i steps twice through listNom (first n_ar, then n_fr) and j
			// steps once through listUrl. The three lists must line up in that ratio, or names and
			// links shift onto other players.
			Elements listNum = doc.select("tr > td.wc_g");
	
			Elements listNom = doc.select("tr > td.wc_m > a > b");
			Elements listUrl = doc.select("tr > td.wc_m > a");
			int i=0, j=0;
			List<Joueur> list = new ArrayList<Joueur>();
			for (Element element : listNum) {
				String num = element.text();
				String n_ar = listNom.get(i).text(); i++;
				String n_fr = listNom.get(i).text(); i++;
				String link = listUrl.get(j).attr("href"); j++;
				// substring(1) drops the leading '#' of the returned token, and the rest is parsed
				// as seconds since the epoch; for example "#86400" becomes "1970-01-02".
				String dateNaissance = ParseJoueur.formatDate(Long.parseLong(getDateNaissance("http://www.kooora.com/" + link).substring(1)));
				list.add(p.new Joueur(num, n_ar, n_fr, dateNaissance));
			}
			// Each team is written only after all its players are parsed; a write failure is
			// printed and the loop moves on to the next team.
			try {
				p.writeFileSql(list, equipeName , equipe_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		System.out.println("----Done");
	}

	private static String formatDate(long unixSeconds) {
		// convert seconds to milliseconds
		Date date = new java.util.Date(unixSeconds*1000L); 
		// the format of your date
		SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd"); 
		// format in GMT
		sdf.setTimeZone(java.util.TimeZone.getTimeZone("GMT")); 
		String formattedDate = sdf.format(date);
		return formattedDate;
	}

	/**
	 * Installs a JVM-wide default Authenticator and connects through a proxy whose host and port
	 * come from the http.proxyHost and http.proxyPort system properties when set. It concatenates
	 * the page lines without separators and inspects only the tenth script element (index 9). Once
	 * any ';'-separated statement mentions player_birthdate, it re-splits the whole script on
	 * single quotes and returns the first token starting with '#', which may lie in any statement.
	 * It returns "" on IOException or when nothing matches.
	 */
	private static String getDateNaissance(String _url) {

		try {
			final String authUser = "USERNAME";
			final String authPassword = "PASSWORD";
			Authenticator.setDefault(
					new Authenticator() {
						public PasswordAuthentication getPasswordAuthentication() {
							return new PasswordAuthentication(
									authUser, authPassword.toCharArray());
						}
					}
					);
			URL url = new URL(_url);
			
			Proxy proxy= new Proxy(Proxy.Type.HTTP, new InetSocketAddress(System.getProperty("http.proxyHost", "192.168.73.200"), Integer.getInteger("http.proxyPort", 8080)));
			HttpURLConnection uc = (HttpURLConnection)url.openConnection(proxy);
			uc.connect();
			String line = null;
			StringBuffer tmp = new StringBuffer();
			BufferedReader in = new BufferedReader( new InputStreamReader(uc.getInputStream()));
			while (( line = in.readLine()) != null) {
				tmp.append(line);
			}
			in.close();
			Document doc = Jsoup.parse(String.valueOf(tmp));
			Elements scripts = doc.select("script");
			// the birth date is a quoted token starting with '#' in the page script
			StringTokenizer data = new StringTokenizer(scripts.get(9).data(), ";");
			while (data.hasMoreElements()) {
				String instruction = (String) data.nextElement();
				if (instruction.contains("player_birthdate")) {
					StringTokenizer birth = new StringTokenizer(scripts.get(9).data(), "'");
					while(birth.hasMoreElements()) {
						String token=(String) birth.nextElement();
						if(token.startsWith("#")) 
							return token;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return "";
	}


	/**
	 * Joins the resource's lines with no line breaks, which jsoup parsing tolerates; on
	 * IOException it returns whatever was read so far.
	 */
	private String getHTML(String fileName) {
		StringBuilder html = new StringBuilder();
		BufferedReader br = null;
		ClassLoader classLoader = getClass().getClassLoader();
		// Looked up on the classpath under com/telrano/equipe; getResource returns null for a missing
		// name, so getFile then throws NullPointerException.
		File file = new File(classLoader.getResource("com/telrano/equipe/" +  fileName).getFile());

		try {
			String sCurrentLine;
			br = new BufferedReader(new FileReader(file));
			while ((sCurrentLine = br.readLine()) != null) {
				html.append(sCurrentLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null)br.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return html.toString();
	}
	
	/**
	 * Opens the file in append mode, so every team and every run adds to what is already there.
	 * Each team's block starts with a "-- name" SQL comment line.
	 */
	private void writeFileSql(List<Joueur> list, String equipeName, int equipe_id) throws Exception {

		BufferedWriter writer = null;

		File file = new File("C:\\scripts\\" + FILE_SQL_NAME);

		if (!file.exists()) {
			file.createNewFile();
		}
		try {
			writer = new BufferedWriter(new FileWriter(file.getAbsoluteFile(), true));
			writer.write("-- " + equipeName +"\n");
			for (Joueur joueur : list) {
				String line = getLineInsert(joueur, equipe_id);
				writer.write(line);
			}

		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * Doubles single quotes in both names so they stay inside the SQL string literals. position is
	 * always NULL and cout always 75. For example, team 7 with number "10" yields values
	 * (7,10,'...','...','yyyy-MM-dd',NULL,75).
	 */
	private String getLineInsert(Joueur j, int equipe_id) {
		StringBuilder sb = new StringBuilder();
		sb.append("insert into mfc_joueur");
		sb.append("(equipe_id, numero, nomJ, nomJ_ar, datenaissance, position,cout) values (");
		sb.append(equipe_id).append(",")
		.append(sqlNumber(j.num)).append(",'")
		.append(j.n_fr.replace("'", "''")).append("','")
		.append(j.n_ar.replace("'", "''")).append("','")
		.append(j.dateNaissance).append("',NULL,75);\n");
		return sb.toString();
	}

	/**
	 * Returns the trimmed value only when it is an optionally negative integer; null, "", "-" or
	 * "10a" become the unquoted literal NULL. For example, " 9 " gives 9.
	 */
	private static String sqlNumber(String value) {
		if (value != null && value.trim().matches("-?\\d+")) {
			return value.trim();
		}
		return "NULL";
	}
}
