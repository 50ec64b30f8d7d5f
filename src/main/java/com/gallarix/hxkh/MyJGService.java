/*
 * Subclasses the push library's JCommonService and adds no members of its own.
 */
package com.gallarix.hxkh;

import cn.jpush.android.service.JCommonService;

public class MyJGService extends JCommonService {
}
