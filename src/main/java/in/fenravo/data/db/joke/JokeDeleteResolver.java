package in.fenravo.data.db.joke;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

import in.fenravo.data.network.entity.Joke;

public class JokeDeleteResolver extends DefaultDeleteResolver<Joke> {


    /**
     * Rows are matched by create_time alone, so every row sharing that timestamp goes, whatever
     * its fenravo_id or tab.
     */
    @Override
    protected DeleteQuery mapToDeleteQuery(Joke joke) {
        return DeleteQuery.builder()
                .table("jokes")
                .where("create_time = ?")
                .whereArgs(joke.getCreateTime())
                .build();
    }
}
