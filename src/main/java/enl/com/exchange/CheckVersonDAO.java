/*
 * Fetches and parses the version document synchronously; any failure on the way, from the
 * connection to a missing "version" field, yields "x".
 */
package enl.com.exchange;

import com.google.gson.JsonParser;

import org.jsoup.Jsoup;

public class CheckVersonDAO {
	/**
	 * The app's version document, a JSON text such as {"version":"1.0.3"}.
	 */
	private static final String URL="http://exchange.enl.com/version.json";

	/**
	 * Returns the newest version the document gives, or "x" when it can't be had or read.
	 */
	public String getJsonContent(){
		try{
			// ignoreContentType lets Jsoup accept a JSON body; the read gives up after 30 seconds.
			String body=Jsoup.connect(URL).ignoreContentType(true).timeout(30*1000).execute().body();
			return JsonParser.parseString(body).getAsJsonObject().get("version").getAsString();
		}catch(Exception e){
			return "x";
		}
	}
}
