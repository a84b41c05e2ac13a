/*
 * A named subclass gives deserialisation a concrete class that carries the value type, which a raw
 * HashMap lacks.
 */
package kd.bos.designer.productmodel.model;

import java.util.HashMap;

/**
 * 云ID -> 云黑名单，用于从缓存的 json 还原
 */
public class CloudBlackListMap extends HashMap<String, CloudBlackListInfo> {

    private static final long serialVersionUID = 1L;
}
