/*
 * Wrapper whose only field is the StepPostStep returned after posting.
 */
package com.galvatro.myguidecreator.restapi.model;

public class StepPostData {


    public StepPostStep step;

}
