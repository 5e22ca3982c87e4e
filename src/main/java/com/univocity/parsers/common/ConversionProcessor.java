/*
 * Declares how conversions are registered: by value type, for all fields, or for fields chosen by
 * name or index through the returned FieldSet.
 */
package com.univocity.parsers.common;

import com.univocity.parsers.common.fields.FieldSet;
import com.univocity.parsers.conversions.Conversion;

public interface ConversionProcessor {

	void convertType(Class<?> type, Conversion... conversions);

	void convertAll(Conversion... conversions);

	FieldSet<String> convertFields(Conversion... conversions);

	FieldSet<Integer> convertIndexes(Conversion... conversions);

}
