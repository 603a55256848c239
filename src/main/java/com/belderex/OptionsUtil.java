/*
 * Declares the command-line options and parses the arguments with Commons CLI's DefaultParser,
 * which throws ParseException on an unknown option or a missing required value. main reads only
 * the enroll, delete, list and verify options.
 */
package com.belderex;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class OptionsUtil {

    public static CommandLine parseOptions(String [] args) throws ParseException {
        Options options = new Options();
        // enroll and delete take a value; main skips them when that value is empty.
        options.addOption("enroll", true, "Enroll  <Employe ID> as argument ");
        options.addOption("name", true, "Enter Employe Name");
        options.addOption("verify", false, "Verify finger print");
        options.addOption("delete", true, "Delete finger print of <Employe ID> as arument");
        options.addOption("list", false, "Show list of eployers");
        // -h takes no value, unlike -p and -t, so a host address written after it stays among the
        // leftover arguments.
        options.addOption("h", "hostaddress", false, "Set Host address Biometric connected to");
        options.addOption("p", "port", true, " <Port> as argument Work as server connected to BIO device ");
        options.addOption("t", "timeout", true, "Set maximum time to read from Biometric device" );

        CommandLineParser parser = new DefaultParser();
        return parser.parse( options, args);
    }
}
