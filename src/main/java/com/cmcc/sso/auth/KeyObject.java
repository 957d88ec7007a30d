package com.cmcc.sso.auth;

/**
 * The holder that getNextSqn passes along its sqn reads.
 */
public class KeyObject
{
}
