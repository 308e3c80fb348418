/*
 * Selects which of the two activation workflows a request follows.
 */
package com.dalveza.domain;

/**
 * INPUT_OUTPUT works on a staged copy that moves to the output folder; IN_PLACE works where the
 * document sits.
 */
public enum WorkflowType {
    INPUT_OUTPUT, IN_PLACE
}
