/*
 * Runs the library end to end: the package component carries a blocking form map, the STE is
 * linked to the CTL, and each result is printed. Writing goes through TargetComponent, reading
 * through IBTComponentAccessImpl and removal through IBTPackageAccessImpl. The tests reuse the
 * component helper, so all of them store with the same settings.
 */
package org.synorel.businessdata;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.synorel.businessdata.component.IBTComponentAccessImpl;
import org.synorel.businessdata.component.TargetComponent;
import org.synorel.businessdata.pakage.IBTPackageAccessImpl;
import org.synorel.util.db.DBConnectionAuto;

/**
 * Stores a package with a CTL and an STE, reads the CTL back and removes the package, in a fresh
 * schema of the database named by db.url and db.user.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// The milliseconds suffix gives every run a new schema.
		String schema = "example_" + System.currentTimeMillis();
		String pkg = "PRGTSTPACKAGE1000PKG001";
		String ctl = "PRGTSTITEM0001000CTL001";
		String ste = "PRGTSTITEM0001000STE001";
		try (Connection connection = TestDatabase.connect()) {
			TestDatabase.createSchema(connection, schema);
			try {
				DBConnectionAuto db = new DBConnectionAuto(connection);
				HashMap<String, ArrayList<String>> forms = new HashMap<String, ArrayList<String>>();
				forms.put("FORM1", new ArrayList<String>(Arrays.asList("ELEMENT1", "ELEMENT2")));
				// The package component's ID equals the package ID, and StoreTest shows its form
				// map written as one TST_FRM row per element.
				TargetComponent pkgComponent = component(db, schema, pkg, pkg);
				pkgComponent.getProperties().setBlockingFormMap(forms);
				pkgComponent.store("package".getBytes());
				component(db, schema, pkg, ctl).store("item control content".getBytes());
				TargetComponent steComponent = component(db, schema, pkg, ste);
				steComponent.store("user settings".getBytes());
				// setParent reports whether the link was made; StoreTest shows false while either
				// component is unstored, so the STE is stored first.
				System.out.println("STE linked to CTL: " + steComponent.setParent(ctl));

				byte[] value = new IBTComponentAccessImpl(db, schema).getComponentValue(pkg, ctl);
				System.out.println("CTL read back: " + new String(value));

				new IBTPackageAccessImpl(db, schema).removePackage(pkg);
				// Counts rows with this package ID in every table of the schema; 0 is expected
				// after removal.
				System.out.println("Rows of the package left: " + TestDatabase.rowsOfPackage(connection, pkg));
			} finally {
				TestDatabase.dropSchema(connection, schema);
			}
		}
	}

	/**
	 * A component of the package, compressed and encrypted with a password.
	 */
	public static TargetComponent component(DBConnectionAuto db, String schema, String pkg, String id) {
		TargetComponent component = new TargetComponent(db, id);
		component.getProperties().setTgtSchema(schema);
		component.getProperties().setPackageID(pkg);
		// Compression and a password are both on, so the stored bytes differ from the input and
		// reading back must undo both.
		component.getProperties().setFlCompress(true);
		component.getProperties().setEncrPwd("secret");
		return component;
	}
}
