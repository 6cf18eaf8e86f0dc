package com.solvavo.api.ui;

/** The camera widget (its model is written with the other widget models). */
public class j0 extends LuaWidget {
}
