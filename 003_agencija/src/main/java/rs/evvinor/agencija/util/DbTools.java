/*
 * Sets up a company's PostgreSQL database and creates, drops or checks whole databases on a
 * server. createDB connects to the database named by the Firma, runs the bundled scripts listed in
 * sql.list, then every file in the shared DELJENI_DIR/agencija/sql directory, then inserts the
 * company row and two parameters, and commits once at the end. createDatabase and dropDatabase
 * connect to the server's postgres database and issue DDL with the name passed through
 * quoteDbName. databaseExists treats a successful connection as proof the database exists. Every
 * connection uses the same fixed user and password.
 */
package rs.evvinor.agencija.util;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.jdbc.ScriptRunner;

import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Firma;

public class DbTools {
	
	private static final String user = "DB_USER";
	private static final String pass = "DB_PASSWORD";

	public static void createDB(Firma firma) throws Exception {
		URL url = DbTools.class.getClassLoader().getResource("rs/evvinor/agencija/resource/sql.list");
		InputStream fis = url.openStream();
		
		List<String> sqls;
		try {
			// Each line of sql.list names one script under resource/sql, and the scripts run in
			// the order they are listed.
			sqls = IOUtils.readLines(fis);
		} finally {
			fis.close();
		}
		
		Connection conn =  OpenConnection("jdbc:postgresql://" + firma.getServer() + "/" + firma.getBaza(), user, pass);
		try {
			// With autocommit off, the final inserts are committed only by the commit below; if
			// any step throws, the finally just closes the connection without committing.
			conn.setAutoCommit(false);
			for(int i=0; i<sqls.size(); i++) {
				InputStreamReader reader = new InputStreamReader(DbTools.class.getClassLoader().getResource("rs/evvinor/agencija/resource/sql/" + sqls.get(i)).openStream());
				try {
					// A new ScriptRunner for each script, all sharing the one connection.
					ScriptRunner runner = new ScriptRunner(conn);
					runner.runScript(reader);
				} finally {
					reader.close();
				}
			}
			
			// executing deljeni sql files
			String extSqlStr = PzParameter.getParameterValue("DELJENI_DIR") + File.separator + "agencija" + File.separator + "sql";
			File extSqlDir = new File(extSqlStr);
			// A missing shared directory is skipped; its files run in whatever order listFiles
			// returns, which is not guaranteed to be sorted.
			if(extSqlDir.exists()) {
				File[] extSqls = extSqlDir.listFiles();
				for (int i = 0; i < extSqls.length; i++) {
					File extSql = extSqls[i];
					ScriptRunner runner = new ScriptRunner(conn);
					FileReader fileReader = new FileReader(extSql);
					try {
						runner.runScript(fileReader);
					} finally {
						fileReader.close();
					}
				}
			}
			
			// Comes after the scripts, because the inserts need the Firma and Parameter tables to
			// exist in the new database.
			insertFirma(conn, firma);
			conn.commit();
		} finally {
			CloseConnection(conn);
		}
	}
	
	private static void insertFirma(Connection conn, Firma firma) throws SQLException  {
		// The 14 placeholders are bound below in the same order as the column list, so both must
		// change together.
		String q = "INSERT INTO Firma (oznFirma, naziv, adresa, postBroj, grad, telefoni, fax, email, matBroj, pib, regBroj, mestoReg, sifDelatnosti, pdvObveznik) " +
				"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement ps = conn.prepareStatement(q);
		ps.setInt(1, firma.getOznFirma());
		ps.setString(2, firma.getNaziv());
		ps.setString(3, firma.getAdresa());
		ps.setString(4, firma.getPostBroj());
		ps.setString(5, firma.getGrad());
		ps.setString(6, firma.getTelefoni());
		ps.setString(7, firma.getFax());
		ps.setString(8, firma.getEmail());
		ps.setString(9, firma.getMatBroj());
		ps.setString(10, firma.getPib());
		ps.setString(11, firma.getRegBroj());
		ps.setString(12, firma.getMestoReg());
		ps.setString(13, firma.getSifDelatnosti());
		ps.setShort(14, firma.getPdvObveznik());
		ps.execute();
		ps.close();
		
		ps = conn.prepareStatement("INSERT INTO Parameter (name, value) values (?, ?)");
		ps.setString(1, "TEKUCA_GODINA");
		// The year is stored as text, since the Parameter value column is bound with setString.
		ps.setString(2, firma.getGodina() + "");
		ps.execute();
		ps.close();
		
		ps = conn.prepareStatement("INSERT INTO Parameter (name, value) values (?, ?)");
		ps.setString(1, "OBRACUNSKI_PERIOD");
		ps.setString(2, firma.getPDVPeriod());
		ps.execute();
		ps.close();
	}
	
	public static void createDatabase(String host, String dbName) throws Exception {
		String ret = "";
		Connection con = null;
		String db = quoteDbName(dbName);
		try {
			con = OpenConnection("jdbc:postgresql://" + host + "/postgres", user, pass);
			// Runs while connected to postgres, because PostgreSQL will not create or drop the
			// database a session is connected to.
			ExecuteQuery(con, "CREATE DATABASE " + db);	
			CloseConnection(con);
		}catch(SQLException e) {
			// Failures are gathered in ret rather than thrown at once, so that the rollback and
			// close below still run.
			ret += e.getMessage() +"\n";
			try {
				if(con!=null) con.rollback();
			}catch(SQLException e1) {
				ret += e1.getMessage() +"\n";
			}
		}finally {
			try {
				if(con!=null) con.close();
			}catch(SQLException e) {
				e.printStackTrace();
				ret += e.getMessage() +"\n";
			}
		}
		// Every collected message, one per line, is raised together as a single Exception; if
		// nothing failed, the method returns normally.
		if(!ret.equals("")) throw new Exception(ret);
	}
	
	public static void dropDatabase(String host, String dbName) throws Exception {
		String ret = "";
		Connection con = null;
		String db = quoteDbName(dbName);
		try {
			con = OpenConnection("jdbc:postgresql://" + host + "/postgres", user, pass);
			// PostgreSQL refuses DROP DATABASE while other sessions are connected to that
			// database, and that error comes back through ret.
			ExecuteQuery(con, "DROP DATABASE " + db);
			CloseConnection(con);
		}catch(SQLException e) {
			ret += e.getMessage() +"\n";
			try {
				if(con!=null) con.rollback();
			}catch(SQLException e1) {
				ret += e1.getMessage() +"\n";
			}
		}finally {
			try {
				if(con!=null) con.close();
			}catch(SQLException e) {
				e.printStackTrace();
				ret += e.getMessage() +"\n";
			}
		}
		if(!ret.equals("")) throw new Exception(ret);
	}
	
	/**
	 * Simple lowercase identifiers go in bare, as PostgreSQL's folding leaves them as they are. Any
	 * other name is double-quoted with its inner quotes doubled, so MyDb keeps its case and my"db
	 * becomes "my""db".
	 */
	private static String quoteDbName(String dbName) {
		if(dbName == null || dbName.matches("[\\p{Ll}_][\\p{Ll}\\p{N}_$]*")) return dbName;
		return "\"" + dbName.replace("\"", "\"\"") + "\"";
	}
	
	public static boolean databaseExists(String host, String dbName) {
		Connection con = null;
		try {
			// Any SQLException, including a wrong password or an unreachable host, gives false,
			// not only a missing database.
			con = OpenConnection("jdbc:postgresql://" + host + "/" + dbName, user, pass);
			CloseConnection(con);
			return true;
		}catch(SQLException e) {
			return false;
		}
	}
	
	/**
	 * Runs DDL or updates and ignores the row count; an error while closing the statement is
	 * swallowed so it cannot hide the outcome of the statement itself.
	 */
	public static void ExecuteQuery(Connection conn, String sql) throws SQLException {
		Statement stmt = null;
		stmt =  conn.createStatement();
		try {
			stmt.executeUpdate(sql);
		} finally {
			try {
				if (stmt != null) { stmt.close(); }
			} catch (SQLException e) { }
		}
	}
	
	private static Connection OpenConnection(String dbURL, String username, String password) throws SQLException {
	    try {
			 // Loads the driver explicitly; if the class is missing, the trace is printed and
			 // getConnection then fails with an SQLException.
			 Class.forName("org.postgresql.Driver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	    return DriverManager.getConnection(dbURL, username, password);
	}
	
	/**
	 * A null connection is accepted and ignored.
	 */
	public static void CloseConnection(Connection conn) throws SQLException {
		if(conn != null)  {
			conn.close();
		}
	}
	
	
}
