package com.norlabex.common.util;

import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The product's name, maker, version and release date, from the manifest of the product's jar
 * where it has one.
 */
public final class ProductInfo {

	private static final String COMPANY_NAME = "Norlabex";

	private ProductInfo() {
	}

	public static String getCompanyName() {
		return COMPANY_NAME;
	}

	public static String getCompanyInfo() {
		return Calendar.getInstance().get(Calendar.YEAR) + " " + COMPANY_NAME;
	}

	public static String getVersion() {
		String version = ProductInfo.class.getPackage() != null ? ProductInfo.class.getPackage().getImplementationVersion() : null;
		return version != null ? version : "development";
	}

	public static String getProductReleaseVersion() {
		return getVersion();
	}

	/** @return the time the product's classes were built, or now when that is not known. */
	public static Date getProductReleaseDate() {
		try {
			URL location = ProductInfo.class.getProtectionDomain().getCodeSource().getLocation();
			long modified = new File(location.toURI()).lastModified();
			if (modified > 0) {
				return new Date(modified);
			}
		} catch (Exception e) {
			// not known
		}
		return new Date();
	}

	public static String getReleaseDate() {
		return DateFormat.getDateInstance().format(getProductReleaseDate());
	}
}
