/*
 * Holds one app version record as strings and shields callers from nulls. Each getter replaces an
 * unset field with a default on read, while the setters store values unchanged. Setting a field to
 * null later therefore reads back as the default again.
 */
package net.quamebex.wytown.bean;

public class Version {
	private String V_ID;
	private String APP_NAME;
	private String SERVER_VERSION;
	private String SITE_ID;
	private String LASTFORCE;
	private String UPDATE_URL;
	private String UPDATE_INFO;
	private String CREATE_TIME;
	private String PLATFORM;

	public String getV_ID() {
		// Only the returned value is defaulted; the field itself stays null, so an unset id reads
		// as an empty string.
		return V_ID == null ? "" : V_ID;
	}

	public void setV_ID(String v_ID) {
		V_ID = v_ID;
	}

	public String getAPP_NAME() {
		return APP_NAME == null ? "" : APP_NAME;
	}

	public void setAPP_NAME(String aPP_NAME) {
		APP_NAME = aPP_NAME;
	}

	public String getSERVER_VERSION() {
		return SERVER_VERSION == null ? "" : SERVER_VERSION;
	}

	public void setSERVER_VERSION(String sERVER_VERSION) {
		SERVER_VERSION = sERVER_VERSION;
	}

	public String getSITE_ID() {
		return SITE_ID == null ? "" : SITE_ID;
	}

	public void setSITE_ID(String sITE_ID) {
		SITE_ID = sITE_ID;
	}

	public String getLASTFORCE() {
		// LASTFORCE is kept as text as well, so an unset value reads as an empty string, not as
		// false or zero.
		return LASTFORCE == null ? "" : LASTFORCE;
	}

	public void setLASTFORCE(String lASTFORCE) {
		LASTFORCE = lASTFORCE;
	}

	public String getUPDATE_URL() {
		return UPDATE_URL == null ? "" : UPDATE_URL;
	}

	public void setUPDATE_URL(String uPDATE_URL) {
		UPDATE_URL = uPDATE_URL;
	}

	public String getUPDATE_INFO() {
		return UPDATE_INFO == null ? "" : UPDATE_INFO;
	}

	public void setUPDATE_INFO(String uPDATE_INFO) {
		UPDATE_INFO = uPDATE_INFO;
	}

	public String getCREATE_TIME() {
		return CREATE_TIME == null ? "" : CREATE_TIME;
	}

	public void setCREATE_TIME(String cREATE_TIME) {
		CREATE_TIME = cREATE_TIME;
	}

	public String getPLATFORM() {
		// Unlike every other getter here, an unset platform reads as "0" rather than an empty
		// string.
		return PLATFORM == null ? "0" : PLATFORM;
	}

	public void setPLATFORM(String pLATFORM) {
		PLATFORM = pLATFORM;
	}

}
