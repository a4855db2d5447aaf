package com.ibm.ebiz.base;

/**
 *	The interface to do the command
 */
public interface Command {
    /**
     * Result codes returned in CmdResult; RESULT_FAILED is the code set by
     * CmdResult.fromException.
     */
    public static final String RESULT_SUCCESS = "00000000";
    public static final String RESULT_FAILED = "11111111" ; 
    public static final String RESULT_NORECORD = "11101001" ;
    
    /**
     * Executes a command.
     * @param reqContext
     * @param cmdMap
     * @return CmdResult
     * @throws Exception
     */
    public CmdResult execute(RequestContext reqContext,
                             CommandMap cmdMap) throws Exception;
}
