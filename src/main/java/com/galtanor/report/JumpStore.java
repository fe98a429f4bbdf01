/*
 * Stores rows of field values from a source table under a key built from the values of linked
 * fields. The rows can later be looked up using the matching field ids of a target table.
 * relatedFieldIdMap maps each source field id to its target field id and, as a TreeMap, fixes the
 * order in which key values are joined. putRowData builds the key from source ids and
 * getDataMapKey from target ids in that same order, so both sides produce the same string. The
 * related map and the transmit field list are filled through their getters before any row is
 * stored.
 */
package com.galtanor.report;

import bof.BOFException;

import com.galtanor.GaltaNorErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class JumpStore {
    /**
     * Appended after every value, so values "1" and "2" give the key "1__deli__2__deli__".
     */
    private final String delimiter = "__deli__";
    private SortedMap<String,String> relatedFieldIdMap;//sourceTable相关字段id -> targetTable相关字段id
    private List<List<String>> transmitFieldList;//穿透跳转到的字段（可能多于1个）id&alias
    private Map<String,List<String>> dataMap;//targetTable相关字段值，穿透跳转到的字段值
    public JumpStore(){
        relatedFieldIdMap = new TreeMap<>();
        transmitFieldList = new ArrayList<>();
        dataMap = new HashMap<>();
    }

    public SortedMap<String, String> getRelatedFieldIdMap() {
        return relatedFieldIdMap;
    }

    public List<List<String>> getTransmitFieldList() {
        return transmitFieldList;
    }

    public List<String> getTransmitFieldIdList() {
        return getTransmitFieldDataList(0);
    }

    public List<String> getTransmitFieldAliasList() {
        return getTransmitFieldDataList(1);
    }

    /**
     * with field.id 0;field.alias 1;
     */
    public List<String> getTransmitFieldDataList(int index){
        // Each transmitFieldList entry holds the field id at index 0 and the alias at index 1.
        List<String> list = new ArrayList<>();
        for (List<String> fieldData:transmitFieldList){
            list.add(fieldData.get(index));
        }
        return list;
    }

    /**
     * (注意：这里是srcKeyIds排序)
     */
    public void putRowData(List<String> srcKeyIds,List<String> srcKeyVals,List<String> datas){
        // Requires at least one related field, key lists exactly as long as the map, and exactly
        // one data value per transmit field; anything else throws PARAM_VALUE_ERROR.
        int keyLen = relatedFieldIdMap.size();
        int valLen = transmitFieldList.size();
        if (keyLen < 1 || srcKeyIds.size() != keyLen || srcKeyVals.size() != keyLen || datas.size() != valLen){
            throw new BOFException(GaltaNorErrorCode.PARAM_VALUE_ERROR);
        }
        StringBuffer sb = new StringBuffer();
        //srcFieldId->destFieldId 排序过，这里按预期的key值组装
        for (String key:relatedFieldIdMap.keySet()){
            // Key order comes from the sorted source ids, not from srcKeyIds. With map {a->x,
            // b->y}, ids [b, a] and values [2, 1] give "1__deli__2__deli__". A second row with the
            // same key replaces the first.
            int index = srcKeyIds.indexOf(key);
            sb.append(srcKeyVals.get(index)).append(delimiter);
        }
        dataMap.put(sb.toString(),datas);
    }

    public String getDataMapKey(List<String> destKeyIds,List<String> destKeyVals){
        int keyLen = relatedFieldIdMap.size();
        if (keyLen < 1 || destKeyIds.size() != keyLen || destKeyVals.size() != keyLen){
            throw new BOFException(GaltaNorErrorCode.PARAM_VALUE_ERROR);
        }
        StringBuffer sb = new StringBuffer();
        //srcFieldId->destFieldId 排序过，这里按预期的key值组装
        for (String key:relatedFieldIdMap.keySet()){
            // Each source id is translated to its target id first, so with the same map, target
            // ids [y, x] and values [2, 1] also give "1__deli__2__deli__".
            int index = destKeyIds.indexOf(relatedFieldIdMap.get(key));
            sb.append(destKeyVals.get(index)).append(delimiter);
        }
        return sb.toString();
    }

    public List<String> getRowData(List<String> destKeyIds,List<String> destKeyVals){
        return dataMap.get(getDataMapKey(destKeyIds,destKeyVals));
    }

    public boolean dataMapKeyContains(String key){
        return dataMap.keySet().contains(key);
    }

    /**
     * 通过表内标识获取穿透跳转到的字段值
     */
    public String getDataByFieldId(List<String> destKeyIds,List<String> destKeyVals, String fieldId){
        // Returns the row value at the position of fieldId in transmitFieldList, or "" when no row
        // is stored or no id matches.
        List<String> row = getRowData(destKeyIds,destKeyVals);
        if (row != null){
            for (int i=0;i<transmitFieldList.size();i++){
                if (transmitFieldList.get(i).get(0).equals(fieldId)){
                    return row.get(i);
                }
            }
        }
        return "";
    }

}
