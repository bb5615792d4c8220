/*
 * Collects identifier and score pairs in a growable array, then on request sorts a copy of the
 * filled prefix and writes it out with one tab-separated line per candidate. Capacity starts at
 * 10000 and doubles when full. Sorting and output both stay within the first
 * currentNumberOfCandidates slots.
 */
package TorreTia;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

// Stores scored candidates and writes them sorted by decreasing score.

public class ChIPchipCandidateContainer
{
   /**
    * Slots at or beyond currentNumberOfCandidates are null, so no code may read past that count.
    */
   private Candidate[] candidate;
   
   private class Candidate implements Comparable, Cloneable
   {
      private String identifier;
      private double score;
      
      public Candidate(String identifier, double score)
      {
         this.identifier=identifier;
         this.score=score;
      }
      
      public String getIdentifier()
      {
         return identifier;
      }
      
      @Override
      public String toString()
      {
         return new String(identifier+"\t"+score);
      }
      
      @Override
      public int compareTo(Object o)
      {
         // The order is reversed so that Arrays.sort puts higher scores first: a score of 0.9 is
         // placed before 0.3.
         Candidate c=(Candidate)o;
         if (score<c.score) return 1;
         if (score==c.score) return 0;
         return -1;
      }
      
      @Override
      public Candidate clone()
      {
         // The identifier reference is shared with the original, and the score is copied.
         Candidate res=new Candidate(identifier,score);
         
         return res;
      }
   }
   
   private int currentNumberOfCandidates=0;
   private int maxNumberOfCandidates=10000;
   
   public ChIPchipCandidateContainer()
   {
      candidate=new Candidate[maxNumberOfCandidates];
   }
   
   public void addCandidate(String identifier, double score)
   {
      // Growth happens only when every slot is full. The 10001st add therefore raises capacity to
      // 20000 before storing at index 10000, and every copied slot is non-null.
      if (currentNumberOfCandidates==maxNumberOfCandidates)
      {
         // capacity reached: double the array
         
         Candidate[] res=new Candidate[maxNumberOfCandidates*2];
         
         for (int i=0; i<maxNumberOfCandidates; i++)
         {
            res[i]=candidate[i].clone();
         }
         
         candidate=res;
         maxNumberOfCandidates*=2;
      }
      
      candidate[currentNumberOfCandidates]=new Candidate(identifier, score);
      
      currentNumberOfCandidates++;
   }
   
   public void getCandidatesForDirectComparison(String file) throws IOException
   {
      // first copy
      
      Candidate[] res=new Candidate[maxNumberOfCandidates];
      
      // After this the container holds the copy in sorted order. Candidates added later are
      // appended after the sorted prefix.
      for (int i=0; i<currentNumberOfCandidates; i++)
      {
         res[i]=candidate[i].clone();
      }
      
      candidate=res;
      
      // ... then sort
      
      Arrays.sort(candidate, 0, currentNumberOfCandidates);
      
      // ... finally write output to file
      
      StringBuffer list=new StringBuffer(10000);
      
      // Each line has the form identifier, tab, score.
      for (int i=0; i<currentNumberOfCandidates; i++)
      {
         list.append(candidate[i].toString());
         list.append("\n");
      }
      
      writeStringToFile(file, list.toString());
   }
   
   public static void writeStringToFile(String file, String data) throws IOException
   {
      FileWriter writer = null;
      
      try
      {
         // If opening fails, the message is printed and the exception is rethrown, so the finally
         // block below only runs once writer is non-null.
         writer=new FileWriter(file);
      }
      catch (IOException e)
      {
         System.out.println("File: "+file+" not created!");
         throw e;
      }
      
      try
      {
         writer.write(data);    
      }
      finally
      {
         writer.close();
      }
   }
}
