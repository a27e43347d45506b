/*
 * Pairs a name with an index letter and sorts entries by that letter. filledData turns raw names
 * into beans. Each letter is the name's first character when that is a Latin letter, otherwise the
 * upper-cased first letter of its first Hanyu Pinyin reading from pinyin4j, with "#" as the
 * fallback. PinyinComparator then puts "@" first, "#" last and other letters in alphabetical
 * order.
 */
package com.ralbelio.www.model.beans;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MedicineBean {
	
	public String name;
	public String letter;
	
	public static class PinyinComparator implements Comparator<MedicineBean> {
		
		
		@Override
		public int compare(MedicineBean o1, MedicineBean o2) {
			
			// letter 为 "@" 的排在最前，为 "#" 的排在最后，其余按字母排序
			if (o1.letter.equals(o2.letter)) {
				return 0;
			} else if (o1.letter.equals("@") || o2.letter.equals("#")) {
				// For example, "@" against "B" returns -1, "B" against "#" returns -1, and "A"
				// against "B" uses compareTo, so A comes first; filledData itself never sets "@".
				return -1;
			} else if (o1.letter.equals("#") || o2.letter.equals("@")) {
				return 1;
			} else {
				return o1.letter.compareTo(o2.letter);
			}
		}
	}

	public static List<MedicineBean> filledData(String[] strArr) {

		List<MedicineBean> sortDataList = new ArrayList<MedicineBean>();
		
		for (int i = 0; i < strArr.length; i++) {
			
			MedicineBean sortModal = new MedicineBean();
			
			sortModal.name = strArr[i];
			
			// Each string must be non-empty, since its first char is read directly.
			char firstCh = strArr[i].toCharArray()[0];
			String firstWord = String.valueOf(firstCh);

			if (!firstWord.matches("[a-zA-Z]")) {

				// Returns null for a char with no pinyin, such as a digit, which leaves firstWord
				// unchanged. For example, "1x" then fails the check below and gets "#".
				String[] pinyinArr = PinyinHelper.toHanyuPinyinStringArray(firstCh);
				
				if(pinyinArr != null){
					firstWord = pinyinArr[0].substring(0,1).toUpperCase();
				}
			}
			

			if (firstWord.matches("[a-zA-Z]")) {

				sortModal.letter = firstWord.toUpperCase();
			} else {
				
				sortModal.letter = "#";
			}
			
			sortDataList.add(sortModal);
		}

		return sortDataList;
	}
	
    @Override
    public boolean equals(Object o) {
    	if (o == null || name == null)
    		return false;
    	return name.equals(((MedicineBean)o).name);
    }
}
