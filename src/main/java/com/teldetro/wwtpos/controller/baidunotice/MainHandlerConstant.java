/*
 * Integer codes for tagging handler messages, held as constants of an interface.
 */
package com.teldetro.wwtpos.controller.baidunotice;

/**
 * Main类中消息的handler的Constant
 */
public interface MainHandlerConstant {
    int PRINT = 0;
    int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
    int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;
    int INIT_SUCCESS = 2;

}
