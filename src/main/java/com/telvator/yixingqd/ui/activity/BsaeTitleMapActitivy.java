/*
 * Declares an abstract subclass of BaseTitleCompatActivity with its raw type and no members.
 */
package com.telvator.yixingqd.ui.activity;

public abstract class BsaeTitleMapActitivy extends BaseTitleCompatActivity {

}
