/*
 * Empty `JCommonService` subclass; all behaviour is inherited from the JPush service.
 */
package com.dravorix.clouddeckapp

import cn.jpush.android.service.JCommonService

class JPushService : JCommonService()
