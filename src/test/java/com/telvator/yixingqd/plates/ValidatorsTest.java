/*
 * Checks the static validators for plate numbers, phone numbers, passwords and e-mail addresses.
 * Each is given a few accepted inputs and several rejected ones, each rejected one breaking a
 * single rule. Every validator tested with null must return false instead of throwing; the empty
 * string is tried for plates and passwords.
 */
package com.telvator.yixingqd.plates;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvator.yixingqd.util.EmailValidator;
import com.telvator.yixingqd.util.PlateNumberValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input rules of the plate bind screen and of the account and invoice forms. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {

    @Test
    public void ordinaryPlateIsProvinceCityLetterAndFiveLettersOrDigits() {
        // Seven characters in all: a province, a city letter, then five letters or digits; 京AQ7K20
        // shows that letters are allowed in the tail.
        assertTrue(PlateNumberValidator.isValidNormalPlate("鲁B12345"));
        assertTrue(PlateNumberValidator.isValidNormalPlate("京AQ7K20"));
        assertFalse(PlateNumberValidator.isValidNormalPlate("鲁B1234"));      // too short
        assertFalse(PlateNumberValidator.isValidNormalPlate("鲁BD12345"));    // new-energy length
        assertFalse(PlateNumberValidator.isValidNormalPlate("港B12345"));     // no such province
        assertFalse(PlateNumberValidator.isValidNormalPlate("鲁112345"));     // city must be a letter
        assertFalse(PlateNumberValidator.isValidNormalPlate("鲁b12345"));     // lower case
        assertFalse(PlateNumberValidator.isValidNormalPlate("鲁B·1234"));     // middle dot
        assertFalse(PlateNumberValidator.isValidNormalPlate(""));
        assertFalse(PlateNumberValidator.isValidNormalPlate(null));
    }

    @Test
    public void newEnergyPlateHasSixLettersOrDigitsAfterTheCity() {
        // 粤B12345F shows that the six-character tail may end in a letter, not only begin with D.
        assertTrue(PlateNumberValidator.isValidNewEnergyPlate("鲁BD12345"));
        assertTrue(PlateNumberValidator.isValidNewEnergyPlate("粤B12345F"));
        assertFalse(PlateNumberValidator.isValidNewEnergyPlate("鲁BD1234"));   // ordinary length
        // Seven characters after the city is one too many, and 鲁BD1234- fails on its hyphen.
        assertFalse(PlateNumberValidator.isValidNewEnergyPlate("鲁BD123456"));
        assertFalse(PlateNumberValidator.isValidNewEnergyPlate("鲁BD1234-"));
        assertFalse(PlateNumberValidator.isValidNewEnergyPlate(null));
    }

    @Test
    public void phoneIsElevenDigitsStartingWithOneAndThreeToNine() {
        // A 19 prefix is accepted and 12 is rejected, so the second digit must be 3 to 9.
        assertTrue(EmailValidator.isValidPhone("13912345678"));
        assertTrue(EmailValidator.isValidPhone("19912345678"));
        assertFalse(EmailValidator.isValidPhone("12912345678"));
        // Ten and twelve digits are rejected, and so is a letter in place of the last digit.
        assertFalse(EmailValidator.isValidPhone("1391234567"));
        assertFalse(EmailValidator.isValidPhone("139123456789"));
        assertFalse(EmailValidator.isValidPhone("1391234567a"));
        assertFalse(EmailValidator.isValidPhone(null));
    }

    @Test
    public void passwordIsSixToFifteenCharacters() {
        // The bounds are inclusive: 6 and 15 characters pass, 5 and 16 fail.
        assertTrue(EmailValidator.isValidPassword("abc123"));
        assertTrue(EmailValidator.isValidPassword("abcdefghij12345"));
        assertFalse(EmailValidator.isValidPassword("abc12"));
        assertFalse(EmailValidator.isValidPassword("abcdefghij123456"));
        assertFalse(EmailValidator.isValidPassword(""));
    }

    @Test
    public void emailNeedsNameAtDomainDotTld() {
        assertTrue(EmailValidator.isValidEmail("a.b@mail.example.com"));
        // Underscore and plus are accepted in the name part.
        assertTrue(EmailValidator.isValidEmail("x_y+z@q.cn"));
        // A domain without a dot, an empty name, a space and a one-letter top-level domain are
        // each rejected.
        assertFalse(EmailValidator.isValidEmail("a.b@example"));
        assertFalse(EmailValidator.isValidEmail("@example.com"));
        assertFalse(EmailValidator.isValidEmail("a b@example.com"));
        assertFalse(EmailValidator.isValidEmail("a@example.c"));
        assertFalse(EmailValidator.isValidEmail(null));
    }
}
