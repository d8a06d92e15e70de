/*
 * Step delete request carrying only step_id as an int.
 */
package com.galvatro.myguidecreator.restapi.model;

public class StepDeleteBody {

    public int step_id;
}
