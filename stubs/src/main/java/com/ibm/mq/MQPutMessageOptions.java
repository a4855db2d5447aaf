/*
 * Stand-in for IBM MQ's Java classes (com.ibm.mq), which no registry serves. Here: the options of
 * MQQueue.put; the code sets none, and every put gives the message a new message id.
 */
package com.ibm.mq;

public class MQPutMessageOptions {
}
