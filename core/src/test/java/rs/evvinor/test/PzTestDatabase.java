package rs.evvinor.test;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.ibatis.jdbc.ScriptRunner;

import rs.evvinor.core.PzSettingsManager;

/**
 * The tests' database: made anew from core's schema.sql and data.sql on the local PostgreSQL, at
 * the URL the build gives in pz.db.url.
 */
public class PzTestDatabase {

	public static String url() {
		return PzSettingsManager.getInstance().getDbUrl();
	}

	private static boolean created;

	/** Makes the database, once a test run (the program started by the tests keeps its connections). */
	public static void create() throws Exception {
		if (created) {
			return;
		}
		created = true;
		String url = url();
		String name = url.substring(url.lastIndexOf('/') + 1);
		try (Connection c = DriverManager.getConnection(url.substring(0, url.lastIndexOf('/') + 1) + "postgres", "postgres", "");
				Statement s = c.createStatement()) {
			s.execute("DROP DATABASE IF EXISTS " + name + " WITH (FORCE)");
			s.execute("CREATE DATABASE " + name);
		}
		try (Connection c = connect()) {
			ScriptRunner runner = new ScriptRunner(c);
			runner.setLogWriter(null);
			runner.setStopOnError(true);
			for (String script : new String[] {"schema.sql", "data.sql"}) {
				try (Reader in = new InputStreamReader(PzTestDatabase.class.getClassLoader().getResourceAsStream(script), StandardCharsets.UTF_8)) {
					runner.runScript(in);
				}
			}
		}
	}

	public static Connection connect() throws SQLException {
		return DriverManager.getConnection(url(), PzSettingsManager.getInstance().getDbUser(), PzSettingsManager.getInstance().getDbPassword());
	}

	/** Runs the statements: the rows a test puts in. */
	public static void execute(String... sql) throws SQLException {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			for (String statement : sql) {
				s.execute(statement);
			}
		}
	}

	/** The first column of the first row of the query. */
	public static Object value(String sql) throws SQLException {
		try (Connection c = connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}
}
