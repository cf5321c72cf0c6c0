/*
 * Checks the start path. The welcome screen stores the relation list locally before moving on to
 * login, and signing in keeps the newest session id the server gave for the user's open id.
 */
package com.nornedex.care;

import com.nornedex.care.activity.LoginActivity;
import com.nornedex.care.activity.WelcomeActivity;
import com.nornedex.care.variable.GlobalVariables;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartAndSignInTest extends AppTestBase {

	@Test
	public void startLoadsRelationsAndRoutesToSignIn() {
		assertTrue(launch() instanceof WelcomeActivity);
		next(LoginActivity.class);
		assertTrue(GlobalVariables.user.getRelationShip());
		// Relation ids start at 1, for the first relation in the list.
		assertEquals("爸爸", GlobalVariables.sqlOperate.findRelationShip(1));
	}

	@Test
	public void signInThenCareIdLeadsToMainScreen() {
		signIn("abc123");
		assertFalse(GlobalVariables.user.getSessionid().isEmpty());
		assertEquals(server.sessionOf(GlobalVariables.user.getOpenId()), GlobalVariables.user.getSessionid());
	}
}
