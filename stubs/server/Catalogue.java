/*
 * Stand-in for the mall's backend (not to be had here): the catalogue it serves, read from the
 * pipe-separated files in stubs/server/data (mall, floors and their units, categories,
 * merchants, outlets, deals, ads, loyalty cards and seed users).
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Catalogue {

	final Path dir;
	final Map<String, String> mall = new LinkedHashMap<String, String>();
	final Map<String, String[]> floors, categories, merchants, outlets, deals, ads, cards;
	final List<String[]> units, users;

	Catalogue(Path dir) throws IOException {
		this.dir = dir;
		for (String[] row : rows("mall.txt", "=")) {
			// a value keeps its own "=" (a URL's query): only the first one separates the key
			mall.put(row[0], String.join("=", Arrays.copyOfRange(row, 1, row.length)));
		}
		floors = byId(rows("floors.txt", "\\|"));
		categories = byId(rows("categories.txt", "\\|"));
		merchants = byId(rows("merchants.txt", "\\|"));
		outlets = byId(rows("outlets.txt", "\\|"));
		deals = byId(rows("deals.txt", "\\|"));
		ads = byId(rows("ads.txt", "\\|"));
		cards = byId(rows("cards.txt", "\\|"));
		units = rows("units.txt", "\\|");
		users = rows("users.txt", "\\|");
	}

	private List<String[]> rows(String file, String separator) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				rows.add(line.split(separator, -1));
			}
		}
		return rows;
	}

	private static Map<String, String[]> byId(List<String[]> rows) {
		Map<String, String[]> map = new LinkedHashMap<String, String[]>();
		for (String[] row : rows) {
			map.put(row[0], row);
		}
		return map;
	}

	byte[] image(String name) throws IOException {
		return Files.readAllBytes(dir.resolve("images").resolve(name));
	}

	/** The outlets of a merchant, in file order. */
	List<String[]> outletsOf(String merchantId) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] outlet : outlets.values()) {
			if (outlet[1].equals(merchantId)) {
				list.add(outlet);
			}
		}
		return list;
	}

	/** The deals that an outlet takes part in. */
	List<String[]> dealsAt(String outletId) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] deal : deals.values()) {
			if (Arrays.asList(deal[2].split(",")).contains(outletId)) {
				list.add(deal);
			}
		}
		return list;
	}
}
