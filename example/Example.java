import com.evvivel.htmlparser.City;

/**
 * The library's one short example: reads each named article, appends the valid cities to the results file and
 * prints what could not be read of the others. Arguments: results file, then one or more article names.
 */
public class Example {

	public static void main(String[] args) {
		for (int i = 1; i < args.length; i++) {
			City city = new City(args[i]);
			if (city.getIsValid()) {
				city.ResultWriter(args[0]);
			} else {
				System.out.println(city.getMessage());
			}
		}
	}
}
