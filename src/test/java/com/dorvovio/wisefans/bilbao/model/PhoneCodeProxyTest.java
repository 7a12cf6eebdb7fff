/*
 * Checks PhoneCodeProxy against the app's country data: the display strings in list order, the
 * phone code at a list index, and the index of a country code, where an unknown code gives 0, the
 * same index as the first country, Spain.
 */
package com.dorvovio.wisefans.bilbao.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneCodeProxyTest {

	@Test
	public void listsCountriesAndFindsCodes() {
		PhoneCodeProxy proxy = new PhoneCodeProxy(RuntimeEnvironment.getApplication());
		assertEquals("Spain (+34)", proxy.getAllCountry().get(0));
		assertEquals("France (+33)", proxy.getAllCountry().get(1));
		assertEquals("44", proxy.findPhoneCode(2));
		assertEquals(3, proxy.findCountryCode("it"));
		assertEquals(0, proxy.findCountryCode("ZZ"));
	}
}
