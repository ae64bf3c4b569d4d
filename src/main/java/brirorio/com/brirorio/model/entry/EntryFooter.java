/*
 * Empty marker model with no fields; its class alone identifies it.
 */
package brirorio.com.brirorio.model.entry;

import brirorio.com.brirorio.model.BaseModel;

public class EntryFooter extends BaseModel {
}
