package bradaren;

import java.util.ArrayList;

/**
 * Named list type for BradaRen entries; it adds no behaviour.
 */
@SuppressWarnings("serial")
public class BradaRenList extends ArrayList<BradaRen> {
}
