/*
 * Empty class with no fields, so only its type carries meaning.
 */
package com.sohu.kuaizhan.wrapper.event;

public class ClubV1Event {
}
