/*
 * Stand-in for the user class of another program, which no registry serves. OnceNote attaches the
 * current user to each item it saves, so it only has to be Serializable; no member of it is called.
 */
package ru.optimal_drive.odgassist.model;

import java.io.Serializable;

public class FieldUser implements Serializable {
}
